/*
 * Shows a login reminder toast and clears the reporting flag, so the screen leaves its reporting
 * state without sending a report.
 */
package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

fun promptLoginToReport(
    scope: CoroutineScope,
    toastMessage: MutableState<String>,
    showToast: MutableState<Boolean>,
    isReporting: MutableState<Boolean>
) {
    showToastMessage(scope, toastMessage, showToast, "Please login to report")
    isReporting.value = false
}
