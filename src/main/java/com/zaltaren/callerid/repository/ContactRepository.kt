/*
 * Resolves caller details for a phone number from the device contacts, the app database of User
 * rows and two Retrofit clients, and keeps a credit counter in SharedPreferences. The public
 * suspend methods switch to Dispatchers.IO and hand off to matching Work functions or to
 * ContactLookupUpdate, which receives this repository itself. Image lookup tries phone contacts
 * first and then the local file path cached on the user row. Downloads write files through
 * ImageStorageHelper and either record the path on the user or return it to the caller. Failures
 * are logged and become null or an early return instead of being thrown.
 */
package com.zaltaren.callerid.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import com.zaltaren.callerid.api.ApiService
import com.zaltaren.callerid.api.ApiServicesImage
import com.zaltaren.callerid.api.ImageStorageHelper
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.api.RetrofitClientImages
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.contactsscreens.Contact
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds one Context, which it uses for the contacts provider, preferences and image storage; the
 * API clients and database are obtained once at construction and shared by every method.
 */
class ContactRepository(internal val context: Context) {
    internal val apiService: ApiService = RetrofitClient.api
    private val apiServiceImage: ApiServicesImage =
        RetrofitClientImages.api
    internal val db = AppDatabase.getDatabase(context)

    /**
     * deductCredit, getLocalCredits and saveCredits all use this preferences file and key;
     * DEFAULT_CREDITS is what a read returns before any value has been written.
     */
    private val PREFS_CREDITS = "user_credits_prefs"
    private val KEY_CREDITS_COUNT = "credits_count"
    private val DEFAULT_CREDITS = 5

    suspend fun getContactImageFromPhoneContacts(phoneNumber: String): Uri? {
        return withContext(Dispatchers.IO) { getContactImageFromPhoneContactsWork(phoneNumber) }
    }

    suspend fun getContactImageUri(phoneNumber: String): Uri? {
        return withContext(Dispatchers.IO) {
            // Check phone contacts first
            getContactImageFromPhoneContacts(phoneNumber)?.let {
                Log.d(TAG, "Found image in phone contacts for: $phoneNumber")
                return@withContext it
            }

            // Then check app database
            try {
                // The try guards only this database step. The cached path counts only if the file
                // still exists, so a deleted file falls through to null.
                db.userDao().getUserByNumber(phoneNumber)?.let { user ->
                    if (user.localimageurl.isNotEmpty()) {
                        val file = File(user.localimageurl)
                        // Unlike hasValidLocalImage, this check accepts a zero-length file.
                        if (file.exists()) {
                            Log.d(TAG, "Found image in app database for: $phoneNumber")
                            return@withContext Uri.fromFile(file)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error getting image from database: ${e.message}")
            }

            null
        }
    }

    suspend fun getContactNameFromPhone(phoneNumber: String): String? {
        return withContext(Dispatchers.IO) { getContactNameFromPhoneWork(phoneNumber) }
    }

    suspend fun getContactImageBitmap(phoneNumber: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val uri = getContactImageUri(phoneNumber) ?: return@withContext null

                // Content URIs are opened through the ContentResolver and file URIs are opened
                // directly, such as those built from the cached path above; any other scheme gives
                // no stream and so a null bitmap.
                val inputStream = when (uri.scheme) {
                    "content" -> context.contentResolver.openInputStream(uri)
                    "file" -> {
                        val file = File(uri.path ?: "")
                        if (file.exists()) file.inputStream() else null
                    }
                    else -> null
                }

                // use closes the stream after decoding; decodeStream returns null for data it
                // cannot decode, and that null is passed through.
                inputStream?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading image bitmap: ${e.message}")
                null
            }
        }
    }

    /**
     * Check if user has valid local image
     */
    internal fun hasValidLocalImage(user: User): Boolean {
        if (user.localimageurl.isEmpty()) return false
        val file = File(user.localimageurl)
        // The file must exist and have a non-zero size, so an empty file counts as no image.
        return file.exists() && file.length() > 0
    }

    /**
     * Determine if we should lookup this number via API
     */

    private fun shouldLookupNumber(user: User?): Boolean {
        if (user == null) return true

        // Identified with a name and a local image: no lookup needed
        if (user.identified && user.name != null && user.name!!.isNotEmpty()) {
            if (hasValidLocalImage(user)) {
                return false
            }
        }

        // Skip the lookup if the last API request is less than REQUEST_INTERVAL_DAYS old
        try {
            // apirequesttime holds epoch milliseconds as text, and blank or non-numeric text
            // becomes 0, which forces a lookup. Integer division floors the age to whole days: 6.9
            // days gives 6, which is under 7, so no lookup; 7.0 days gives 7, so a lookup is due.
            // A future time gives a negative day count and also skips the lookup.
            val lastRequestTime = user.apirequesttime.toLongOrNull() ?: 0L
            if (lastRequestTime > 0L &&
                (System.currentTimeMillis() - lastRequestTime) / (24 * 60 * 60 * 1000L) < REQUEST_INTERVAL_DAYS
            ) {
                return false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking request time: ${e.message}")
        }

        return true
    }

    suspend fun lookupAndUpdateContact(
        contact: Contact,
        from: String = "contact",
    ) {
        // 5 × 86,400,000 = 432,000,000 ms, passed to ContactLookupUpdate as its refresh interval.
        val intervalMillis = 5L * 24 * 60 * 60 * 1000  // 5 days
        withContext(Dispatchers.IO) {
            // The object is constructed and at once called through its invoke operator, inside the
            // IO context.
            ContactLookupUpdate(contact, from, this@ContactRepository, intervalMillis)()
        }
    }

    /**
     * Deduct one credit stored in SharedPreferences
     * Only deducts if credits > 0
     */
    private fun deductCredit(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_CREDITS, Context.MODE_PRIVATE)
        // A missing key reads as DEFAULT_CREDITS, so the first deduction on fresh preferences
        // stores 4. A negative stored value is treated as 0 and returns without any write.
        var currentCredits = prefs.getInt(KEY_CREDITS_COUNT, DEFAULT_CREDITS)
        if (currentCredits < 0) currentCredits = 0

        if (currentCredits <= 0) {
            return 0 // No credits to deduct
        }

        currentCredits--
        if (currentCredits < 0) currentCredits = 0

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLocalCredits sees the new value.
        prefs.edit().putInt(KEY_CREDITS_COUNT, currentCredits).apply()
        return currentCredits
    }

    /**
     * Get current local credits count from SharedPreferences
     */
    internal fun getLocalCredits(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_CREDITS, Context.MODE_PRIVATE)
        val currentCredits = prefs.getInt(KEY_CREDITS_COUNT, DEFAULT_CREDITS)
        // Same default and clamping as deductCredit, so both report 5 before anything is saved.
        return if (currentCredits >= 0) currentCredits else 0
    }

    /**
     * Save credits to SharedPreferences
     */
    internal fun saveCredits(context: Context, credits: Int) {
        val prefs = context.getSharedPreferences(PREFS_CREDITS, Context.MODE_PRIVATE)
        // Negative input is stored as 0; for example, -3 is written as 0.
        prefs.edit().putInt(KEY_CREDITS_COUNT, credits.coerceAtLeast(0)).apply()
    }

    /**
     * Download image from API
     */
    internal suspend fun downloadAndSaveImage(imageUrl: String, user: User) {
        try {
            // Only the last path segment goes to the image service, e.g. "images/ab12.jpg" gives
            // "ab12.jpg"; a URL with no slash is sent whole.
            val filename = imageUrl.substringAfterLast("/")
            Log.d(TAG, "Downloading image: $filename")

            val response = apiServiceImage.getImage(filename)

            if (!response.isSuccessful) {
                Log.e(TAG, "Failed to download image: ${response.code()}")
                return
            }

            // A missing body ends the call with no change. The stored name depends only on the
            // user's number, so repeated downloads for one user use the same file name.
            response.body()?.let { body ->
                val imageFileName = "${user.number}.jpg"
                body.byteStream().use { stream ->
                    val imagePath = ImageStorageHelper.saveImageFromInputStream(
                        context,
                        stream,
                        imageFileName
                    )

                    // The row is written only when storage returns a path; it is the passed user
                    // snapshot with only localimageurl replaced.
                    imagePath?.let {
                        db.userDao().updateUser(user.copy(localimageurl = it))
                        Log.d(TAG, "Image saved and user updated: $it")
                    }
                }
            }

        } catch (e: Exception) {
            // Errors are logged and swallowed, so the caller cannot tell whether the image was
            // stored.
            Log.e(TAG, "Error downloading image: ${e.message}", e)
        }
    }

    /**
     * Download image from URL and return local file path (without updating database)
     */
    internal suspend fun downloadImageFromUrl(imageUrl: String, phoneNumber: String): String? {
        return try {
            val filename = imageUrl.substringAfterLast("/")
            Log.d(TAG, "Downloading image from URL: $imageUrl")

            val response = apiServiceImage.getImage(filename)

            if (!response.isSuccessful) {
                Log.e(TAG, "Failed to download image: ${response.code()}")
                return null
            }

            // The name has the form <number>_<millis>.jpg, so calls made in different milliseconds
            // get separate files; no database row is touched, and the caller decides what to
            // record.
            response.body()?.let { body ->
                val imageFileName = "${phoneNumber}_${System.currentTimeMillis()}.jpg"
                // This return leaves the whole function from inside the lambda, so a null path
                // from storage also yields null.
                return body.byteStream().use { stream ->
                    ImageStorageHelper.saveImageFromInputStream(
                        context,
                        stream,
                        imageFileName
                    )
                }
            }

            return null
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading image: ${e.message}", e)
            return null
        }
    }

    /**
     * Lookup multiple contacts - both in database and not in database
     *
     * @param contacts List of contacts to lookup
     * @param from Source screen parameter
     */
    suspend fun lookupMultipleContacts(
        contacts: List<Contact>,
        from: String = "contact"
    ) {
        // The parameters are (contactName, number), but the work function receives the number first.
        suspend fun getContactPhotoUri(contactName: String, number: String): String? {
            return withContext(Dispatchers.IO) {
                this@ContactRepository.getContactPhotoUri(number, contactName)
            }
        }

        suspend fun clearContactCache(contactName: String, number: String) {
            withContext(Dispatchers.IO) {
                this@ContactRepository.clearContactCache(number)
            }
        }

        // The batch work is done here by lookupMultipleContactsWork on the IO dispatcher, with the
        // same from value.
        withContext(Dispatchers.IO) {
            lookupMultipleContactsWork(contacts, from)
        }
    }

    /**
     * Get cached user data from database
     */
    suspend fun getUserByNumber(phoneNumber: String): User? {
        return withContext(Dispatchers.IO) {
            db.userDao().getUserByNumber(phoneNumber)?.let { user ->
                // Update name from contact if needed (instead of API name)
                if (user.name?.isBlank() == true || user.name == user.number) {
                    getContactNameFromPhone(phoneNumber)?.let { contactName ->
                        if (contactName.isNotBlank()) {
                            val updatedUser = user.copy(name = contactName)
                            db.userDao().updateUser(updatedUser)
                            return@withContext updatedUser
                        }
                    }
                }
                // The cached row is returned as is when no usable contact name is found; a number
                // with no row gives null.
                user
            }
        }
    }

    companion object {
        private const val TAG = "ContactRepository"

        /**
         * Compared against the floored whole-day age in shouldLookupNumber.
         */
        private const val REQUEST_INTERVAL_DAYS = 7
    }
}
