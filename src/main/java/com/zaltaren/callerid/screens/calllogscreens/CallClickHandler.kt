/*
 * Binds one call log entry to a click callback, passing that entry's number when invoked with no
 * arguments.
 */
package com.zaltaren.callerid.screens.calllogscreens

internal class CallClickHandler(
    private val onCallClick: (String) -> Unit,
    private val call: CallLogItem
) : Function0<Unit> {
    override operator fun invoke() {
        onCallClick(call.number)
    }
}
