/*
 * Reads every phone row from the contacts provider on the IO dispatcher, sorted by display name,
 * and turns each into a Contact with a name, number, photo URI and a color pair from
 * getColorForName. When a row has no photo URI, a second query on that contact's own record is
 * tried before the photo is left empty. The finished list is passed to onResult on the Main
 * dispatcher, so the callback can touch UI state directly.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadContactsWithImages(
    context: Context,
    onResult: (List<Contact>) -> Unit
) = withContext(Dispatchers.IO) {
    // Only this coroutine writes to the list; if the query returns a null cursor it stays empty
    // and onResult still receives an empty list.
    val contacts = mutableListOf<Contact>()

    val projection = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
    )

    // The phone table holds one row per number and no selection is given, so a contact with two
    // numbers yields two Contact entries with the same name.
    val cursor = context.contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        projection,
        null,
        null,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
    )

    cursor?.use {
        val nameIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val numberIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
        val photoIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
        val contactIdIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)

        while (it.moveToNext()) {
            val name = it.getString(nameIndex) ?: "Unknown"
            // A missing name falls back to "Unknown", which then also decides the color pair; a
            // missing number becomes blank.
            val number = it.getString(numberIndex) ?: ""

            // Try multiple ways to get the photo URI
            val photoUriString = if (photoIndex >= 0) it.getString(photoIndex) else null
            val contactId = if (contactIdIndex >= 0) it.getLong(contactIdIndex) else null

            var finalPhotoUri: Uri? = null

            // Method 1: Use the PHOTO_URI field if available
            if (photoUriString != null) {
                finalPhotoUri = Uri.parse(photoUriString)
            }
            // Method 2: Construct photo URI from contact ID
            else if (contactId != null) {
                // This fallback runs only when the row's photo field is null and the contact ID
                // column exists, costing one extra query per such row.
                val contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactId
                )

                // Query for the photo
                val photoCursor = context.contentResolver.query(
                    contactUri,
                    arrayOf(ContactsContract.Contacts.PHOTO_URI),
                    null,
                    null,
                    null
                )

                photoCursor?.use { pc ->
                    val photoColumnIndex = pc.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)
                    // If the contact has no row or no photo column, finalPhotoUri stays null and
                    // the Contact is built without a photo.
                    if (photoColumnIndex >= 0 && pc.moveToFirst()) {
                        val photoUriStr = pc.getString(photoColumnIndex)
                        if (photoUriStr != null) {
                            finalPhotoUri = Uri.parse(photoUriStr)
                        }
                    }
                }
            }

            // The first color of the pair becomes the icon background and the second the icon
            // color.
            val (bgColor, textColor) = getColorForName(name)

            contacts.add(
                com.zaltaren.callerid.screens.contactsscreens.Contact(
                    name = name,
                    number = number,
                    photoUri = finalPhotoUri,
                    iconColor = textColor,
                    iconBgColor = bgColor
                )
            )
        }
    }

    withContext(Dispatchers.Main) {
        onResult(contacts)
    }
}
