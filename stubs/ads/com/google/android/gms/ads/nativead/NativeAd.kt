// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads.nativead

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

/** The stand-in native ad: fixed placeholder texts, a solid icon and a solid media image. */
class NativeAd internal constructor() {
    val headline: String? = "Test ad"
    val body: String? = "This is a stand-in native ad."
    val callToAction: String? = "Open"
    val icon: Image? = Image(ColorDrawable(Color.rgb(0x42, 0x85, 0xF4)))
    val mediaContent: MediaContent? = MediaContent(ColorDrawable(Color.rgb(0xB0, 0xBE, 0xC5)))

    /** Nothing to release in the stand-in. */
    fun destroy() {}

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
