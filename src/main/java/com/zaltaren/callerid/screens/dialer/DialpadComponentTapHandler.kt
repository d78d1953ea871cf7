/*
 * Gives the dialpad a tap detector with an empty handler, so taps on it are detected but do
 * nothing. As an object, it holds no state and one instance serves every use.
 */
package com.zaltaren.callerid.screens.dialer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object DialpadComponentTapHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                // Taps on the dialpad are consumed without any action.
            },
        )
    }
}
