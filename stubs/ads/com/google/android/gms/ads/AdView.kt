// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A banner: once loaded it shows a plain "Test ad" strip of the set size. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var adSize: AdSize = AdSize.BANNER

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        postToMain {
            removeAllViews()
            val heightPx = (adSize.height * resources.displayMetrics.density).toInt()
            addView(
                TextView(context).apply {
                    text = "Test ad"
                    gravity = Gravity.CENTER
                    setTextColor(Color.rgb(0x21, 0x21, 0x21))
                    setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82))
                },
                LayoutParams(LayoutParams.MATCH_PARENT, heightPx)
            )
            adListener?.onAdLoaded()
        }
    }

    fun destroy() {
        adListener = null
        removeAllViews()
    }
}
