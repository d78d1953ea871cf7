// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

/** The stand-in ads carry no video, so the options change nothing. */
class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(startMuted: Boolean): Builder = this

        fun build(): VideoOptions = VideoOptions()
    }
}
