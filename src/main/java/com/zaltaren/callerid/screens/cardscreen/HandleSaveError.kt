/*
 * Clears the loading flag and shows the failed save's exception message, prefixed "Error:", as
 * error text.
 */
package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

fun handleSaveError(e: Exception, showLoading: MutableState<Boolean>, showError: MutableState<String>) {
    showLoading.value = false
    showError.value = "Error: ${e.message}"
}
