/*
 * Waits 1.5 seconds without any network request, then turns loading off and success on.
 */
package com.zaltaren.callerid.screens.authscreens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun simulateResetRequest(
    isLoading: MutableState<Boolean>,
    showSuccess: MutableState<Boolean>
) {
    // Simulate network delay
    delay(1500)
    setForgotPasswordLoading(isLoading, false)
    setForgotPasswordSuccess(showSuccess, true)
}
