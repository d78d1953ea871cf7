/*
 * Clears the loading flag and shows the failed delete's exception message as error text.
 */
package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

fun handleDeleteError(e: Exception, showLoading: MutableState<Boolean>, showError: MutableState<String>) {
    showLoading.value = false
    showError.value = "Error: ${e.message}"
}
