/*
 * Reconciles a list of phone contacts with stored User rows by matching trimmed phone numbers. All
 * users are loaded once and indexed by number, then each contact is inserted as a new row, used to
 * update the matching row, or skipped. Work runs on the IO dispatcher. Any exception stops the
 * loop and is only logged, so rows written before it stay saved.
 */
package com.zaltaren.callerid.screens.contactsscreens.utlis

import android.util.Log
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.contactsscreens.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncContactsToDatabase(db: AppDatabase, phoneContacts: List<Contact>) {
    withContext(Dispatchers.IO) {
        try {
            val userDao = db.userDao()

            val existingUsers = userDao.getAllUsers()
            Log.d("view_contact" , "existingUsers = $existingUsers")

            // Users with blank numbers are left out of the index; if several stored users share a
            // trimmed number, associateBy keeps the last one.
            val existingUsersByNumber = existingUsers
                .filter { it.number.isNotBlank() }
                .associateBy { it.number.trim() }
            Log.d("view_contact" , "existingUsersByNumber = $existingUsersByNumber")

            for (contact in phoneContacts) {
                val contactName = contact.name.trim()
                val contactNumber = contact.number.trim()

                // prevent dirty data
                if (contactNumber.isBlank()) {
                    Log.d("view_contact", "SKIP: contact has empty number -> $contact")
                    continue
                }

                // Both sides are trimmed, so a stored "555" matches a contact number of " 555 ".
                val existingUser = existingUsersByNumber[contactNumber]

                if (existingUser == null) {
                    val newUser = User(

                        name = contactName,
                        number = contactNumber,
                        address = "",
                        localimageurl = contact.photoUri?.toString() ?: "",
                        from = "contact"
                    )

                    Log.d("view_contact", "INSERT new contact = $newUser")

                    db.userDao().insert(newUser)
                } else {
                    val nameChanged = existingUser.name != contactName
                    val fromChanged = existingUser.from != "contact"

                    // A photo difference alone does not count, so a contact whose only change is
                    // its photo is skipped.
                    if (!nameChanged && !fromChanged) {
                        Log.d("view_contact", "SKIP unchanged contact = $existingUser")
                        continue
                    }

                    // copy keeps address and other fields as stored, stores the trimmed number,
                    // and keeps the old image when the contact's photoUri is null or empty.
                    val updatedUser = existingUser.copy(
                        name = contactName,
                        number = contactNumber,
                        localimageurl = if (contact.photoUri?.toString().isNullOrEmpty())
                            existingUser.localimageurl
                        else
                            contact.photoUri.toString(),
                        from = "contact"
                    )

                    Log.d("view_contact", "UPDATE existing user")
                    Log.d("view_contact", "OLD = $existingUser")
                    Log.d("view_contact", "NEW = $updatedUser")

                    userDao.updateUser(updatedUser)
                }
            }

            Log.d("view_contact", "Contact sync completed successfully")

        } catch (e: Exception) {
            Log.e("view_contact", "Error syncing contacts", e)
        }
    }
}
