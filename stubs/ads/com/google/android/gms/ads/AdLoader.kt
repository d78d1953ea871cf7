// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/** Loads native ads: each loadAd hands one stand-in NativeAd to the forNativeAd listener. */
class AdLoader private constructor(private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?) {

    fun loadAd(adRequest: AdRequest) {
        postToMain { onNativeAdLoaded?.onNativeAdLoaded(NativeAd()) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply {
            onNativeAdLoaded = listener
        }

        /** The stand-in never fails a load, so the listener's failure branch is not called. */
        fun withAdListener(listener: AdListener): Builder = this

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build(): AdLoader = AdLoader(onNativeAdLoaded)
    }
}
