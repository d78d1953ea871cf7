/*
 * Hides the dialpad when a tap lands on the area this handler is attached to.
 */
package com.zaltaren.callerid.screens.dialer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapToHideDialpadHandler(
    private val showDialpad: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {
            if (showDialpad.value) {
                showDialpad.value = false
            }
        })
    }
}
