package com.zaltaren.callerid.screens.lookup

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The screen shows toastMessage while it is set; it is cleared after two seconds unless a newer
 * message replaced it.
 */
fun showToast(scope: CoroutineScope, toastMessage: MutableState<String?>, message: String) {
    scope.launch {
        toastMessage.value = message
        delay(2000)
        if (toastMessage.value == message) toastMessage.value = null
    }
}
