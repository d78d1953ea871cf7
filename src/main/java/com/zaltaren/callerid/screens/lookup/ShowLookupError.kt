/*
 * Ends loading and sets the same failure message that lookUpNumber shows.
 */
package com.zaltaren.callerid.screens.lookup

import androidx.compose.runtime.MutableState

fun showLookupError(isLoading: MutableState<Boolean>, errorMessage: MutableState<String?>) {
    isLoading.value = false
    errorMessage.value = "Unable to look up this number. Please try again."
}
