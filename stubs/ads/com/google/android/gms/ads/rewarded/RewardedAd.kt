// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.postToMain
import com.google.android.gms.ads.showAndDismiss

/** Every show of the stand-in rewarded ad is watched to the end and grants 1 "reward". */
class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        showAndDismiss({ fullScreenContentCallback }) {
            onUserEarnedRewardListener.onUserEarnedReward(RewardItem(1, "reward"))
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            postToMain { loadCallback.onAdLoaded(RewardedAd()) }
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem(val amount: Int, val type: String)
