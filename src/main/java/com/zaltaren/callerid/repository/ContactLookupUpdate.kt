/*
 * Looks up caller details for one phone number and stores the result in the local user table,
 * calling the lookup API at most once per cache window. invoke resolves a display name, reads the
 * stored row and saved token, and decides whether a network call is needed. Entries whose from is
 * not "Calllog" keep existing images and name priority, while call-log entries take the API's name
 * and image directly. Even a failed or empty API answer stamps apirequesttime, so the number is
 * not queried again until the window passes. Any exception is logged and swallowed, so callers
 * never see a failure.
 */
package com.zaltaren.callerid.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.zaltaren.callerid.api.LookupRequest
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.contactsscreens.Contact
import java.io.File

/**
 * Relies on the repository for context, db, apiService and the image and credit helpers; passing
 * from as "lookup" forces an API call even when the cache is fresh.
 */
internal class ContactLookupUpdate(private val contact: Contact, private val from: String, private val repository: ContactRepository,private val fiveDaysInMillis: Long) {

    /**
     * Must run inside a coroutine; every exit path either returns early, writes one user row, or
     * logs an error.
     */
    suspend operator fun invoke() {
        try {
            Log.d("ContactRepository", "Executing lookupAndUpdateContact")
            Log.d("ContactRepository", "$contact and $from")

            val prefs = repository.context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
            // A missing token yields an empty string, which is still sent with the request rather
            // than stopping the lookup.
            val token = prefs.getString("token", "")
            val phoneName = repository.getContactNameFromPhone(contact.number)
            // The name from the device's contacts wins over contact.name; an empty result lets the
            // API's name be used later.
            val name = when {
                !phoneName.isNullOrBlank() -> phoneName
                contact.name.isNotEmpty() -> contact.name
                else -> ""
            }
            val contactSource = contact.from.ifEmpty { "contact" }

            // API CALL CHECK (5 DAYS CACHE LOGIC)
            val existingUser = repository.db.userDao().getUserByNumber(contact.number)
            val currentTime = System.currentTimeMillis()
            // apirequesttime is stored as milliseconds in a string; a missing row or unparsable
            // value becomes 0, which always looks expired.
            val lastRequestTime = existingUser?.apirequesttime?.toLongOrNull() ?: 0L

            // Example with a five-day window of 432000000 ms: a request made three days ago gives
            // 259200000, which is not greater, so the cache is still valid.
            val isCacheExpired = currentTime - lastRequestTime > fiveDaysInMillis
            val shouldMakeApiCall = existingUser == null || isCacheExpired || from == "lookup"

            Log.d("ContactRepository", "existingUser $existingUser")
            Log.d("ContactRepository", "lastRequestTime $lastRequestTime")
            Log.d("ContactRepository", "isCacheExpired $isCacheExpired")
            Log.d("ContactRepository", "shouldMakeApiCall $shouldMakeApiCall")



            // Returning here leaves the stored row untouched, including its request time.
            if (!shouldMakeApiCall) {
                Log.d("ContactRepository", "Skipping API lookup for ${contact.number}. Cache is valid (<= 5 days old).")

                Log.d("ContactRepository", "Skipping API lookup for ${contact.number}. Cache is valid (<= 5 days old).")


                return // Exit early if it's recent enough
            }

            Log.d("ContactRepository", "contact $contact")

            // The match is exact and case-sensitive, so any other spelling takes the normal
            // contact path.
            if (contact.from != "Calllog") {
                // --- Normal contact name lookup/API flow ---
                val existingUser = repository.db.userDao().getUserByNumber(contact.number)
                // A readable local image ends the work without refreshing any data or the request
                // time.
                if (existingUser != null && repository.hasValidLocalImage(existingUser)) {
                    Log.d("ContactRepository", "Contact ${existingUser.name} already has local image, skipping lookup")
                    return@invoke
                }

                // A stored online URL without a local copy only triggers a download, with no API
                // call.
                if (existingUser != null && existingUser.onlineimageurl.isNotEmpty() && existingUser.localimageurl.isEmpty()) {
                    Log.d("ContactRepository", "Downloading image for ${existingUser.name} from existing online URL")
                    repository.downloadAndSaveImage(existingUser.onlineimageurl, existingUser)
                    return@invoke
                }

                Log.d("ContactRepository", "Looking up contact: ${contact.number}")
                val apiResponse = repository.apiService.lookupNumber(LookupRequest(token ?: "", contact.number))
                Log.d("ContactRepository", apiResponse.toString())

                // On failure only the request time is recorded; a new row gets just the number and
                // timestamp, with other fields at User's defaults.
                if (!apiResponse.success || apiResponse.data == null) {
                    if (existingUser != null) {
                        val updatedUserNobody = existingUser.copy(
                            apirequesttime = System.currentTimeMillis().toString()
                        )
                        repository.db.userDao().updateUser(updatedUserNobody)
                    } else {
                        repository.db.userDao().insert(
                            User(
                                number = contact.number,
                                apirequesttime = System.currentTimeMillis().toString()
                            )
                        )
                    }
                    return@invoke
                }

                // Credits are saved only after a successful response.
                repository.saveCredits(repository.context, apiResponse.credit)
                val userData = apiResponse.data

                Log.d("ContactRepository", "API lookup successful for ${contact.number}: ${userData.name}")

                // The contact's own photo takes priority over a previously stored local path.
                var localImageUrl = contact.photoUri?.toString() ?: existingUser?.localimageurl ?: ""
                var onlineImage = existingUser?.onlineimageurl ?: ""


                // Content URIs are checked by opening a stream and file paths by existence; any
                // error counts as no image.
                val localImageExists = if (localImageUrl.startsWith("content://")) {
                    try {
                        repository.context.contentResolver.openInputStream(Uri.parse(localImageUrl))?.use { true } ?: false
                    } catch (_: Exception) {
                        false
                    }
                } else if (localImageUrl.isNotEmpty()) {
                    File(localImageUrl).exists()
                } else false

                val hasOnlineImage = onlineImage.isNotEmpty()

                if (!userData.image_url.isNullOrEmpty()) {

                    // The API image is fetched only when there is neither a readable local image
                    // nor a stored online URL; onlineImage is set even if the download fails.
                    if (!localImageExists && !hasOnlineImage) {
                        onlineImage = userData.image_url
                        val downloadedPath = repository.downloadImageFromUrl(userData.image_url, contact.number)
                        if (downloadedPath != null) {
                            Log.d("ContactRepository", "Image downloaded and saved to: $downloadedPath")
                            localImageUrl = downloadedPath
                        }
                    }
                }

                // The device or contact name beats the API name, so API data never renames a saved
                // contact.
                val finalName = if (name.isNotEmpty()) name else userData.name
                Log.d("ContactRepository", "userData.name ${userData.name}")
                Log.d("ContactRepository", "contact name ${contact.name} and $name")
                Log.d("ContactRepository", "name $finalName")

                // Reusing the existing id makes updateUser target the same row; 0 is used for a
                // new row.
                val user = User(
                    id = existingUser?.id ?: 0,
                    name = finalName ?: contact.number,
                    number = contact.number,
                    address = userData.address,
                    onlineimageurl = onlineImage,
                    localimageurl = localImageUrl,
                    apirequesttime = System.currentTimeMillis().toString(),
                    spam = userData.spam == true,
                    reports = userData.reports,
                    identified = true,
                    from = contactSource // <<< Preserve source from Contact
                )

                Log.d("ContactRepository", user.toString())
                // --- DB SAVE LOGIC ---
                if (existingUser != null) {
                    repository.db.userDao().updateUser(user) // Use update if user exists
                } else {
                    repository.db.userDao().insert(user) // Use insert if user is new
                }

            } else {
                // --- call_log API lookup ---
                Log.d("Calllog", "Executing call_log API lookup")

                // Unlike the other branch, call-log entries skip the image checks and always query
                // the API once the cache allows it.
                val apiResponse = repository.apiService.lookupNumber(LookupRequest(token ?: "", contact.number))

                if (apiResponse.success && apiResponse.data != null) {
                    repository.saveCredits(repository.context, apiResponse.credit)
                    val d = apiResponse.data
                    Log.d("ContactRepository", "Image downloaded and saved to: $d")

                    // Download image
                    var localImageUrl: String = if (!d.image_url.isNullOrEmpty()) {
                        val downloadedPath = repository.downloadImageFromUrl(d.image_url, contact.number)
                        if (downloadedPath != null) {
                            Log.d("ContactRepository", "Image downloaded and saved to: $downloadedPath")
                        }
                        downloadedPath ?: ""
                    } else ""

                    // Get existing user for proper update
                    val existingUser = repository.db.userDao().getUserByNumber(contact.number)

                    // Update DB with the local path for the icon
                    val callLogUser = User(
                        id = if (existingUser != null) existingUser.id else 0,
                        name = d.name.orEmpty().ifEmpty { contact.number },
                        number = contact.number,
                        address = d.address,
                        onlineimageurl = d.image_url ?: "",
                        localimageurl = localImageUrl, // <-- Use local path here!
                        apirequesttime = System.currentTimeMillis().toString(),
                        spam = d.spam == true,
                        reports = d.reports,
                        identified = true,
                        from = "Calllog"
                    )

                    if (existingUser != null) {
                        repository.db.userDao().updateUser(callLogUser)
                    } else {
                        repository.db.userDao().insert(callLogUser)
                    }

                    Log.d("CALLTAG", "Successfully saved user to DB with local image: $localImageUrl")

                } else {
                    // Uses the row read before the cache check; a new row is marked unidentified
                    // and named after the number when no name is known.
                    val updatedUsercalllog = existingUser?.copy(
                        apirequesttime = currentTime.toString()
                    ) ?: User(
                        id = 0,
                        name = name.ifEmpty { contact.number },
                        number = contact.number,
                        address = "",
                        onlineimageurl = "",
                        localimageurl = "",
                        apirequesttime = currentTime.toString(),
                        spam = false,
                        reports = 0,
                        identified = false,
                        from = contactSource // Preserve source for no-API-success case
                    )

                    if (existingUser != null) {
                        repository.db.userDao().updateUser(updatedUsercalllog)
                    } else {
                        repository.db.userDao().insert(updatedUsercalllog)
                    }
                }
            }

        } catch (e: Exception) {
            // Logging here means the database may have been partly updated before the failure.
            Log.e("ContactRepository", "Error looking up contact: ${e.message}", e)
        }
    }
}
