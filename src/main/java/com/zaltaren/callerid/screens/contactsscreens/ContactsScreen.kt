package com.zaltaren.callerid.screens.contactsscreens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.contactsscreens.utlis.loadContactsFromDatabase
import com.zaltaren.callerid.screens.contactsscreens.utlis.lookupContactsFromApi
import com.zaltaren.callerid.screens.contactsscreens.utlis.syncContactsToDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the sync in order and reports progress through the caller's MutableState holders. Every
 * step is awaited except step 2, which is launched separately in scope.
 */
suspend fun startContactSync(
    tag: String,
    db: AppDatabase,
    phoneContacts: List<Contact>,
    scope: CoroutineScope,
    context: Context,
    repository: ContactRepository,
    contacts: MutableState<List<Contact>>,
    isSyncing: MutableState<Boolean>,
    isLookingUp: MutableState<Boolean>
) {
    try {
        Log.d(tag, "STEP 1: Saving contacts to Room")
        syncContactsToDatabase(db, phoneContacts)
        Log.d(tag, "STEP 1: Room save completed")

        Log.d(tag, "STEP 2: Starting syncPhoneContacts()")
        scope.launch {
            syncPhoneContacts(context, phoneContacts, tag)
        }
        Log.d(tag, "STEP 2: syncPhoneContacts() completed")

        Log.d(tag, "STEP 3: Loading updated contacts from Room")
        val updatedContacts = loadContactsFromDatabase(db)
        Log.d(tag, "Updated Room contacts = ${updatedContacts.size}")

        // The Room contacts are shown before the API lookup starts, so the list appears while
        // lookups run. isSyncing ends here and isLookingUp covers step 4.
        contacts.value = updatedContacts
        isSyncing.value = false
        isLookingUp.value = true

        Log.d(tag, "STEP 4: Starting lookupContactsFromApi()")
        lookupContactsFromApi(
            context,
            db,
            repository,
            updatedContacts
        )
        Log.d(tag, "STEP 4: lookupContactsFromApi() completed")

        // Reads Room again so anything the lookup wrote reaches the displayed list.
        val finalContacts = loadContactsFromDatabase(db)
        Log.d(tag, "STEP 5: Final contacts = ${finalContacts.size}")

        contacts.value = finalContacts
        isLookingUp.value = false

        Log.d(tag, "========================================")
        Log.d(tag, "CONTACT SYNC COMPLETED")
        Log.d(tag, "========================================")

    } catch (e: Exception) {
        Log.e(tag, "CONTACT SYNC FAILED", e)
        // Any failure clears both flags, so neither loading indicator stays set.
        isSyncing.value = false
        isLookingUp.value = false
    }
}
