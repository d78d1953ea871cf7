/*
 * No-argument action that passes the latest call's number to toggleSelection on the shared
 * selected-numbers state.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.runtime.MutableState

class ToggleSelectionAction(
    private val latestCall: EnrichedCallLog,
    private val selectedNumbersState: MutableState<Set<String>>
) : () -> Unit {

    override fun invoke() {
        selectedNumbersState.toggleSelection(latestCall.number)
    }
}
