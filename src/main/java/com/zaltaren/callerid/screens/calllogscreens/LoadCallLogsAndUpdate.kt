/*
 * Runs loadCallLogs with the permission, enrichment and data-source inputs, and applies each
 * result its callback hands back to the Compose state holders. The callback sets the enriched
 * list, clears the loading flag and sets the enrichment flag to the reported value.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.repository.ContactRepository

suspend fun loadCallLogsAndUpdate(
    hasReadCallLogPermission: MutableState<Boolean>,
    isEnriching: MutableState<Boolean>,
    context: Context,
    database: AppDatabase,
    repository: ContactRepository,
    enrichedLogs: MutableState<List<EnrichedCallLog>>,
    isLoading: MutableState<Boolean>
) {
    loadCallLogs(
        hasReadCallLogPermission,
        isEnriching,
        context,
        database,
        repository
    ) { updatedLogs, updatedIsEnriching ->
        Log.d("CallLogDebug", "UI RESULT -> logs=${updatedLogs.size}, enriching=$updatedIsEnriching")
        setEnrichedLogs(enrichedLogs, updatedLogs)
        // Loading is cleared whenever a result arrives, while enrichment may still be reported as
        // ongoing.
        setIsLoading(isLoading, false)
        setIsEnriching(isEnriching, updatedIsEnriching)
    }
}
