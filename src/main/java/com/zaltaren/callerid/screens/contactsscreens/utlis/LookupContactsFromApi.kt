package com.zaltaren.callerid.screens.contactsscreens.utlis

import android.content.Context
import android.util.Log
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.contactsscreens.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun lookupContactsFromApi(
    context: Context,
    db: AppDatabase,
    repository: ContactRepository,
    currentContacts: List<Contact>
) {
    // 5 * 24 * 60 * 60 = 432,000 as Int, then times 1000L gives 432,000,000 ms as Long.
    val FIVE_DAYS_IN_MILLIS = 5 * 24 * 60 * 60 * 1000L
    withContext(Dispatchers.IO) {
        try {
            val existingUsers = db.userDao().getAllUsers()
            // Skip contacts already identified with an image, or requested within the last five days
            val contactsToLookup = currentContacts.filter { contact ->
                val existing = existingUsers.find { it.number == contact.number }
                // Matching is by exact number string. A number with no stored user is always
                // looked up.
                if (existing == null) true
                else {
                    // A null identified value counts as not identified.
                    val identified = existing.identified == true
                    val name = existing.name
                    // A missing or non-numeric request time becomes 0, so the five-day skips below
                    // never apply.
                    val lastRequest = existing.apirequesttime.toLongOrNull() ?: 0L
                    if (identified && !name.isNullOrEmpty() && existing.localimageurl.isNotEmpty()) false
                    else if (identified && !name.isNullOrEmpty() && lastRequest != 0L && (lastRequest + FIVE_DAYS_IN_MILLIS) > System.currentTimeMillis()) false
                    else if ((name.isNullOrEmpty() || !identified) && lastRequest > 0 && (lastRequest + FIVE_DAYS_IN_MILLIS) > System.currentTimeMillis()) false
                    else true
                }
            }

            Log.d("ContactImage1", "Contacts needing lookup: ${contactsToLookup.size}")
            // The repository is called only when at least one contact qualifies. Errors are logged
            // and swallowed so the caller still reloads.
            if (contactsToLookup.isNotEmpty()) {
                Log.d("ContactImage1", "Looking up ${contactsToLookup.size} contacts")
                repository.lookupMultipleContacts(contactsToLookup, "contact")
                Log.d("ContactImage1", "Lookup complete")
            }
        } catch (e: Exception) {
            Log.e("ContactImage1", "Error in lookupContactsFromApi: ${e.message}")
            e.printStackTrace()
        }
    }
}
