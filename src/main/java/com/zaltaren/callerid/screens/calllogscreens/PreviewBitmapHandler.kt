/*
 * Callback that receives a bitmap, which may be null, and stores it together with the latest call,
 * so both preview states always refer to the same call.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

class PreviewBitmapHandler(
    private val latestCall: EnrichedCallLog,
    private val previewBitmapState: MutableState<Bitmap?>,
    private val previewCallLogState: MutableState<EnrichedCallLog?>
) : (Bitmap?) -> Unit {

    override fun invoke(bitmap: Bitmap?) {
        previewBitmapState.value = bitmap
        previewCallLogState.value = latestCall
    }
}
