/*
 * Suspend action that shows a short toast saying the call logs could not be deleted; it never
 * actually suspends.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.widget.Toast

class DeleteFailedToast(
    private val context: Context
) : suspend () -> Unit {

    override suspend fun invoke() {
        Toast.makeText(
            context,
            "Unable to delete call logs",
            Toast.LENGTH_SHORT
        ).show()
    }
}
