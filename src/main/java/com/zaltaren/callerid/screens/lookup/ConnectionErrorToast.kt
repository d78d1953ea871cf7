/*
 * Shows the fixed "Unable to connect to server." message through the shared toast helper.
 */
package com.zaltaren.callerid.screens.lookup

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal fun showConnectionErrorToast(
    scope: CoroutineScope,
    toastMessage: MutableState<String?>
) {
    showToast(scope, toastMessage, "Unable to connect to server.")
}
