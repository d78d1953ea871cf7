// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what this app calls, answering
// every load on the main thread with a plain placeholder ad.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Every answer of the stand-in comes later on the main thread, as the SDK's callbacks do. */
internal fun postToMain(block: () -> Unit) {
    mainHandler.post(block)
}
