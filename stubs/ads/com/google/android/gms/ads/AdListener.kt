// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
