// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/**
 * What showing a stand-in full-screen ad does: later, on the main thread, the ad reports itself
 * shown, grants the reward if it has one, and reports itself dismissed.
 */
internal fun showAndDismiss(callback: () -> FullScreenContentCallback?, grantReward: () -> Unit = {}) {
    postToMain {
        callback()?.onAdShowedFullScreenContent()
        grantReward()
        callback()?.onAdDismissedFullScreenContent()
    }
}
