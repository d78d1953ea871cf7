// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

/** The stand-in ads have no AdChoices badge or video, so the options change nothing. */
class NativeAdOptions private constructor() {
    class Builder {
        fun setAdChoicesPlacement(placement: Int): Builder = this

        fun setVideoOptions(videoOptions: VideoOptions): Builder = this

        fun build(): NativeAdOptions = NativeAdOptions()
    }

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}
