/*
 * Handles a tap on a call-log row and can be passed wherever a function of EnrichedCallLog is
 * expected. In selection mode the tap only toggles the row's number in the shared selected set.
 * Otherwise it places a call: directly when the permission flag is true, or through the dialer
 * after requesting CALL_PHONE.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class CallLogClickHandler(
    private val isSelectionMode: Boolean,
    private val context: Context,
    private val callPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val selectedNumbersState: MutableState<Set<String>>,
    private val hasCallPermissionState: MutableState<Boolean>
) : (EnrichedCallLog) -> Unit {

    override fun invoke(callLog: EnrichedCallLog) {
        // isSelectionMode is fixed when the handler is built, so a new handler is needed for the
        // other mode to take effect.
        if (isSelectionMode) {
            selectedNumbersState.toggleSelection(callLog.number)
        } else {
            when {
                hasCallPermissionState.value -> {
                    Log.d("CallLogDebug", "Starting direct call: ${callLog.number}")
                    context.startActivity(
                        Intent(Intent.ACTION_CALL).apply {
                            data = Uri.parse("tel:${callLog.number}")
                        }
                    )
                }

                else -> {
                    Log.w("CallLogDebug", "CALL_PHONE permission missing. Opening dialer.")
                    // ACTION_CALL needs CALL_PHONE, so here the request is launched, and
                    // ACTION_DIAL, which needs no permission, opens the dialer with the number
                    // filled in.
                    callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
                    context.startActivity(
                        Intent(Intent.ACTION_DIAL).apply {
                            data = Uri.parse("tel:${callLog.number}")
                        }
                    )
                }
            }
        }
    }
}
