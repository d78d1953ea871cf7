/*
 * Suspend action that shows a short toast telling the user that permission to delete call logs was
 * denied.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.widget.Toast

class PermissionDeniedToast(
    private val context: Context
) : suspend () -> Unit {

    override suspend fun invoke() {
        Toast.makeText(
            context,
            "Permission denied to delete call logs",
            Toast.LENGTH_SHORT
        ).show()
    }
}
