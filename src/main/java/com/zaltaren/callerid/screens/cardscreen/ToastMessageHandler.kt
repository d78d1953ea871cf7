package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the toast state in a plain (String) -> Unit function, so callers can show a message by
 * invoking this object.
 */
class ToastMessageHandler(
    private val scope: CoroutineScope,
    private val toastMessage: MutableState<String>,
    private val showToast: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(message: String) {
        showToastMessage(scope, toastMessage, showToast, message)
    }
}
