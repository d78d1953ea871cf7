/*
 * Refreshes the local caller database for a list of contacts through the batch lookup API, as a
 * suspend extension on ContactRepository that uses its db, context and apiService. Contacts are
 * first filtered by when they were last requested, then sent in chunks of 100 while local credits
 * last. Each returned result is merged into a User row, with the name and image chosen from the
 * phone book, the contact and the server. A failed response, an exception or running out of
 * credits ends the whole run, because the returns inside the inline forEach exit the function
 * itself.
 */
package com.zaltaren.callerid.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.zaltaren.callerid.api.BatchLookupRequest
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.contactsscreens.Contact
import java.io.File

suspend fun ContactRepository.lookupMultipleContactsWork(contacts: List<Contact>, from: String) {
    try {
        val currentTime = System.currentTimeMillis()
        // Five days is 432,000,000 ms, so a contact last requested 4 days ago is skipped and one
        // requested 6 days ago is looked up again.
        val fiveDaysInMillis = 5 * 24 * 60 * 60 * 1000L

        // Filter contacts that were NOT requested recently
        val contactsToLookup = contacts.filter { contact ->
            val existingUser = db.userDao().getUserByNumber(contact.number)
            val previousRequestTime = existingUser?.apirequesttime?.toLongOrNull() ?: 0L

            // A missing or unparsable apirequesttime counts as 0, so such rows always pass, and
            // from equal to "lookup" sends every contact through regardless of age.
            existingUser == null || (currentTime - previousRequestTime) > fiveDaysInMillis || from == "lookup"
        }

        if (contactsToLookup.isEmpty()) return

        val sharedPrefs = context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
        // A missing token is sent as an empty string rather than stopping the lookup.
        val token = sharedPrefs.getString("token", "") ?: ""

        // Process in batches of 100
        val batchSize = 100
        // chunked never yields an empty list, so 250 contacts become batches of 100, 100 and 50.
        contactsToLookup.chunked(batchSize).forEach { batch ->
            try {
                // Check if we have credits before making API call
                val currentCredits = getLocalCredits(context)
                if (currentCredits <= 0) {
                    Log.d("ContactRepository", "No local credits remaining. Stopping batch lookup.")
                    // forEach is inline, so this return leaves lookupMultipleContactsWork
                    // entirely, not just this batch.
                    return // Stop processing remaining batches
                }

                // Ensure we don't send more numbers than we have credits for
                val actualBatch = batch.take(currentCredits)
                if (actualBatch.isEmpty()) {
                    return // No credits to process
                }

                // Only numbers covered by credits are sent, so with 30 credits and a batch of 100
                // the first 30 go out.
                val phoneNumbers = actualBatch.map { it.number }
                Log.d("ContactRepository", "Batch lookup: sending ${phoneNumbers.size} numbers with $currentCredits credits")

                val response = apiService.lookupNumbersBatch(
                    BatchLookupRequest(token = token, phonenumbers = phoneNumbers)
                )

                // On success the stored credit balance is replaced with the server's
                // response.credit before any rows are written.
                if (response.success) {
                    // Update credits after successful batch lookup
                    saveCredits(context, response.credit)
                    Log.d("ContactRepository", "Batch lookup successful. Deducted ${phoneNumbers.size} credits.")

                    actualBatch.forEach { contact ->
                        val result = response.results[contact.number]
                        // The row is read again here rather than reusing the filter's read, so it
                        // reflects the state just before this write.
                        val existingUser = db.userDao().getUserByNumber(contact.number)

                        // Check for name from phone contacts first
                        val systemContactName = getContactNameFromPhone(contact.number)
                        // A phone book name wins over the name carried by the Contact, and an
                        // empty result means neither exists.
                        val finalName = when {
                            !systemContactName.isNullOrBlank() -> systemContactName
                            contact.name.isNotEmpty() -> contact.name
                            else -> ""
                        }

                        // Handle not found case
                        if (result == null) {
                            // A number missing from results only gets its request time refreshed
                            // if it is already stored. A new row is saved as unidentified and is
                            // named by the number when no name is known.
                            val notFoundUser = if (existingUser != null) {
                                existingUser.copy(apirequesttime = currentTime.toString())
                            } else {
                                User(
                                    id = 0,
                                    name = finalName.ifEmpty { contact.number },
                                    number = contact.number,
                                    address = "",
                                    onlineimageurl = "",
                                    localimageurl = "",
                                    apirequesttime = currentTime.toString(),
                                    spam = false,
                                    reports = 0,
                                    identified = false,
                                    from = if (contact.from.isEmpty()) from else contact.from
                                )
                            }

                            if (existingUser != null) {
                                db.userDao().updateUser(notFoundUser)
                            } else {
                                db.userDao().insert(notFoundUser)
                            }
                            // The labelled return moves on to the next contact without leaving the
                            // batch loop.
                            return@forEach
                        }

                        // Number found - process details
                        val localimage = contact.photoUri?.toString() ?: existingUser?.localimageurl ?: ""
                        val onlineimageurl = existingUser?.onlineimageurl ?: ""
                        // The local image counts as cached if a content URI can be opened or a
                        // file path exists, and any error while opening counts as not cached.
                        val isCached = if (localimage.startsWith("content://")) {
                            try {
                                val uri = Uri.parse(localimage)
                                context.contentResolver.openInputStream(uri)?.use { true } ?: false
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            localimage.isNotEmpty() && File(localimage).exists()
                        }

                        var localimagepath = localimage
                        var onlineimagepath = onlineimageurl

                        // An image is downloaded only when the server offers one, nothing usable
                        // is cached and no online URL was stored earlier. A null download result
                        // keeps the previous local path.
                        if (!result.image_url.isNullOrEmpty() && !isCached && onlineimageurl.isEmpty()) {
                            val downloadedPath = downloadImageFromUrl(result.image_url, contact.number)
                            localimagepath = downloadedPath ?: localimage
                            onlineimagepath = result.image_url
                        }

                        // The existing id is reused so updateUser targets the same row, and 0 is
                        // used for new rows.
                        val updatedUser = User(
                            id = existingUser?.id ?: 0,
                            name = when {
                                // The server name is used only when neither the phone book nor the
                                // contact supplies one, with the number as the last fallback.
                                finalName.isNotEmpty() -> finalName
                                else -> result.name ?: contact.number
                            },
                            number = contact.number,
                            address = result.address,
                            onlineimageurl = onlineimagepath,
                            localimageurl = localimagepath,
                            apirequesttime = currentTime.toString(),
                            spam = result.spam == true,
                            reports = result.reports,
                            identified = true,
                            from = if (contact.from.isEmpty()) from else contact.from
                        )

                        if (existingUser != null) {
                            db.userDao().updateUser(updatedUser)
                        } else {
                            db.userDao().insert(updatedUser)
                        }
                    }

                    // If we didn't process all contacts due to credit limit, stop
                    if (actualBatch.size < batch.size) {
                        // A partial batch means credits ran out, so the remaining batches are
                        // skipped by returning from the function.
                        Log.d("ContactRepository", "Credits exhausted during batch lookup. ${actualBatch.size} and ${batch.size}")
                        return
                    }

                } else {
                    // A failed response stops all further batches, not just this one.
                    Log.e("ContactRepository", "Batch lookup failed: ${response}")
                    return
                }

            } catch (e: Exception) {
                // Any error in one batch, from the API or the database, ends the run, and rows
                // already written stay.
                Log.e("ContactRepository", "Error processing batch request: ${e.message}", e)
                return
            }
        }
    } catch (e: Exception) {
        // This catches failures outside the batch loop, such as database errors during filtering
        // or reading preferences.
        Log.e("ContactRepository", "Error performing bulk contact lookup: ${e.message}", e)
    }
}
