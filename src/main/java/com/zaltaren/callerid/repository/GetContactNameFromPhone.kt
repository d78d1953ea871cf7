/*
 * Returns the display name of the first contact that PhoneLookup matches for the number. Unlike
 * the image lookup, the number is passed as given and not stripped to digits. No match, a missing
 * column or any exception gives null.
 */
package com.zaltaren.callerid.repository

import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

suspend fun ContactRepository.getContactNameFromPhoneWork(phoneNumber: String): String? {
    return try {
        val uri: Uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        // The use block's value is the function's result, and use closes the cursor on every path.
        context.contentResolver.query(
            uri,
            arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME),
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
                if (idx >= 0) cursor.getString(idx) else null
            } else null
        }
    } catch (e: Exception) {
        Log.e("ContactRepository", "Error resolving phone contact name: ${e.message}")
        null
    }
}
