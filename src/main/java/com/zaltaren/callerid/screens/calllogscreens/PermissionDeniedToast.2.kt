package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.widget.Toast

/**
 * Short toast shown when deleting call logs is refused for lack of permission.
 */
internal fun showPermissionDeniedToast(context: Context) {
    Toast.makeText(
        context,
        "Permission denied to delete call logs",
        Toast.LENGTH_SHORT
    ).show()
}
