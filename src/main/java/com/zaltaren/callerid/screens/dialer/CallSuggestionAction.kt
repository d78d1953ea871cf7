/*
 * Starts a call to the suggestion's number when invoked, handing the call permission launcher and
 * permission state to makeCall along with it.
 */
package com.zaltaren.callerid.screens.dialer

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class CallSuggestionAction(
    private val suggestion: DialerSuggestion,
    private val context: Context,
    private val callPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val hasCallPermission: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The number is read from the suggestion captured at construction, so each instance always
        // dials that one suggestion.
        makeCall(
            context = context,
            callPermissionLauncher = callPermissionLauncher,
            hasCallPermission = hasCallPermission,
            phoneNumber = suggestion.number,
        )
    }
}
