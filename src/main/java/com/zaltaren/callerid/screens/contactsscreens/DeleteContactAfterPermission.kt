/*
 * Runs deleteContact for the given number, passing the database, tag, context and shared UI states
 * through unchanged. Only the argument order differs: number moves from first to last.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.database.AppDatabase

suspend fun deleteContactAfterPermission(
    number: String,
    db: AppDatabase,
    tag: String,
    isLoading: MutableState<Boolean>,
    context: Context,
    contacts: MutableState<List<Contact>>,
    selectedContactNumber: MutableState<String?>,
    pendingDeleteNumber: MutableState<String?>
) = deleteContact(db, tag, isLoading, context, contacts, selectedContactNumber, pendingDeleteNumber, number)
