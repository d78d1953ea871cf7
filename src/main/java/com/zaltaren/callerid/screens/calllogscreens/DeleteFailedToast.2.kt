package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.widget.Toast

/**
 * Short toast with a general message for a failed call log deletion.
 */
internal fun showDeleteFailedToast(context: Context) {
    Toast.makeText(
        context,
        "Unable to delete call logs",
        Toast.LENGTH_SHORT
    ).show()
}
