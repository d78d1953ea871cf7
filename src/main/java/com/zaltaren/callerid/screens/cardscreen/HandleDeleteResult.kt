/*
 * Ends a delete by clearing the loading flag, then navigating back on success or setting a failure
 * message.
 */
package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

fun handleDeleteResult(
    deleted: Boolean,
    onBack: () -> Unit,
    showLoading: MutableState<Boolean>,
    showError: MutableState<String>
) {
    showLoading.value = false
    if (deleted) {
        onBack()
    } else {
        showError.value = "Failed to delete contact"
    }
}
