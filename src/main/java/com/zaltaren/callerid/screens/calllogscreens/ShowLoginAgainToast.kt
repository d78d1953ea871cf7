/*
 * Sends the fixed "Please log in again." message through showToast, used when no auth token is
 * stored.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

fun showLoginAgainToast(
    scope: CoroutineScope,
    toastMessage: MutableState<String>
) {
    showToast(
        scope,
        toastMessage,
        "Please log in again."
    )
}
