/*
 * Runs after call logs are deleted: clears the shown list and the selection, then shows a short
 * toast with the count given at construction.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

class DeleteAllCallLogsAction(
    private val context: Context,
    private val deletedCount: Int,
    private val enrichedLogsState: MutableState<List<EnrichedCallLog>>,
    private val selectedNumbersState: MutableState<Set<String>>
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Both states are cleared together so no selected number refers to a row that is no longer
        // shown.
        enrichedLogsState.value = emptyList()
        selectedNumbersState.value = emptySet()

        Toast
            .makeText(
                context,
                "$deletedCount call log(s) deleted",
                Toast.LENGTH_SHORT
            )
            .show()
    }
}
