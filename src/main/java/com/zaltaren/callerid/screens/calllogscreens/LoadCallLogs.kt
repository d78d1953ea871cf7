package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context

/**
 * Reads the call log, returning an empty list if reading fails.
 */
internal suspend fun loadCallLogs(context: Context): List<CallLogItem> {
    // Any exception becomes an empty list, so callers cannot tell a failure from an empty log.
    return try {
        CallLogReader.getCallLogs(context)
    } catch (e: Exception) {
        emptyList()
    }
}
