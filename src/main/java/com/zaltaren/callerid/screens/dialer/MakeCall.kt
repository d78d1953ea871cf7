package com.zaltaren.callerid.screens.dialer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * With the call permission the number is called at once; without it the permission is requested
 * and the system dialer opens with the number filled in.
 */
fun makeCall(
    context: Context,
    callPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    hasCallPermission: MutableState<Boolean>,
    phoneNumber: String
) {
    val uri = Uri.fromParts("tel", phoneNumber, null)
    if (hasCallPermission.value) {
        context.startActivity(Intent(Intent.ACTION_CALL, uri))
    } else {
        callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
        context.startActivity(Intent(Intent.ACTION_DIAL, uri))
    }
}
