/*
 * Sends the fixed re-login message through showToast with the given scope and toast state.
 */
package com.zaltaren.callerid.screens.lookup

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun showLoginAgainToast(scope: CoroutineScope, toastMessage: MutableState<String?>) {
    showToast(scope, toastMessage, "Please log in again.")
}
