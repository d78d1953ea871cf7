/*
 * When a native ad fails to load, logs the error and collapses the ad container inside the given
 * view.
 */
package com.zaltaren.callerid.overlay

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.zaltaren.callerid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class NativeAdFailureListener(private val view: View) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.e("CallerOverlayService", "Native ad failed to load: ${error.message}")
        // If the view has no such container, findViewById returns null and nothing is hidden.
        view.findViewById<FrameLayout>(R.id.nativeAdContainer)?.visibility = View.GONE
    }
}
