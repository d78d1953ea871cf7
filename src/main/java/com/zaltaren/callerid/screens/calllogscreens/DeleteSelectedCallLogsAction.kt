/*
 * Takes a delete count produced by the caller and syncs the screen state with it. A positive count
 * drops every log whose number is in numbersToDelete, clears the selection and toasts the count.
 * Zero leaves the list and selection untouched and only shows a no-match toast.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal fun deleteSelectedCallLogsAction(
    deletedCount: Ref.IntRef,
    context: Context,
    enrichedLogs: MutableState<List<EnrichedCallLog>>,
    numbersToDelete: Set<String>,
    selectedNumbers: MutableState<Set<String>>
) {
    Log.d("CallLogDebug", "Total deleted call logs=${deletedCount.element}")

    if (deletedCount.element > 0) {
        writeEnrichedLogs(
            enrichedLogs,
            readEnrichedLogs(enrichedLogs).filterNot { call ->
                call.number in numbersToDelete
            }
        )
        writeSelectedNumbers(selectedNumbers, emptySet())

        Toast.makeText(
            context,
            "${deletedCount.element} call log(s) deleted",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        Toast.makeText(
            context,
            "No call logs found to delete",
            Toast.LENGTH_SHORT
        ).show()
    }
}
