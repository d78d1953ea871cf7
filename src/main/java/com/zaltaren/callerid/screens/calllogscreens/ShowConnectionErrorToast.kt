/*
 * Sends the fixed "Unable to connect to server." message through showToast with the given scope
 * and state.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

fun showConnectionErrorToast(
    scope: CoroutineScope,
    toastMessage: MutableState<String>
) {
    showToast(
        scope,
        toastMessage,
        "Unable to connect to server."
    )
}
