/*
 * Resolves a phone number to a contact photo URI through the device contacts provider. Three
 * sources are tried in order: the full photo on the lookup row, then its thumbnail, then a second
 * query on the contact's own record by ID. The first non-empty value is returned, and no match,
 * all-empty sources or any exception give null.
 */
package com.zaltaren.callerid.repository

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

suspend fun ContactRepository.getContactImageFromPhoneContactsWork(phoneNumber: String): Uri? {
    return try {
        // Keeps only digits, so "+1 (555) 010-0000" becomes "15550100000". An input with no digits,
        // such as a withheld number, belongs to no contact.
        val cleanNumber = phoneNumber.replace("[^0-9]".toRegex(), "")
        if (cleanNumber.isEmpty()) return null
        val resolver: ContentResolver = context.contentResolver

        // PhoneLookup matches the number however the contact's number is formatted. Only the
        // first row returned is used.
        resolver.query(
            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cleanNumber)),
            arrayOf(
                ContactsContract.PhoneLookup.CONTACT_ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.PHOTO_URI,
                ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
            ),
            null,
            null,
            null
        )?.use { c ->
            if (c.moveToFirst()) {
                // getColumnIndex gives -1 for a column the cursor lacks, so each index is checked
                // before it is read.
                val photoIdx = c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI)
                val thumbIdx = c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI)
                val cidIdx = c.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID)

                // The return inside let exits the whole function, so the later fallbacks run only
                // if this value is null or empty.
                photoIdx.takeIf { it >= 0 }?.let { idx ->
                    c.getString(idx)?.takeIf { it.isNotEmpty() }?.let { return Uri.parse(it) }
                }
                thumbIdx.takeIf { it >= 0 }?.let { idx ->
                    c.getString(idx)?.takeIf { it.isNotEmpty() }?.let { return Uri.parse(it) }
                }

                // Fall back to the photo stored on the contact itself
                if (cidIdx >= 0) {
                    val contactId = c.getLong(cidIdx)
                    val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                    resolver.query(contactUri, arrayOf(ContactsContract.Contacts.PHOTO_URI), null, null, null)?.use { s ->
                        val pu = s.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)
                        // The cursor starts before its first row, so moveToFirst must succeed
                        // before the column is read.
                        if (pu >= 0 && s.moveToFirst()) {
                            s.getString(pu)?.takeIf { it.isNotEmpty() }?.let { return Uri.parse(it) }
                        }
                    }
                }
            }
        }
        null
    } catch (e: Exception) {
        // The error is logged without its stack trace and looks the same to callers as a number
        // with no photo.
        Log.e("ContactRepository", "Error getting contact image from phone: ${e.message}")
        null
    }
}
