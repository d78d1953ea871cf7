/*
 * Loads a contact's picture by trying three sources in order and returning the first bitmap
 * decoded: the contact's photoUri, the phone contacts, then a stored user row's local file. Each
 * source has its own try, so a failure is logged and the next source is tried. Null means no
 * source produced an image.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.repository.ContactRepository
import java.io.File
import java.io.FileInputStream

suspend fun loadContactBitmap(
    contact: Contact,
    context: Context
): Bitmap? {
    // Try photoUri first
    contact.photoUri?.let { uri ->
        try {
            // Only content and file schemes are opened. Any other scheme, or a file that does not
            // exist, goes straight to the fallbacks.
            val inputStream = when (uri.scheme) {
                "content" -> context.contentResolver.openInputStream(uri)
                "file" -> uri.path?.let { File(it).takeIf { f -> f.exists() }?.let { f -> FileInputStream(f) } }
                else -> null
            }
            // The stream is closed after decoding. A null decode falls through to the next source
            // instead of returning.
            inputStream?.use { BitmapFactory.decodeStream(it) }?.let { return it }
        } catch (e: Exception) {
            Log.e("ContactRow", "Error loading from photoUri: ${e.message}")
        }
    }

    // Fallback to phone contacts
    try {
        val repo = ContactRepository(context)
        repo.getContactImageFromPhoneContacts(contact.number)?.let { uri ->
            context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream)?.let { return it }
            }
        }
    } catch (e: Exception) {
        Log.e("ContactRow", "Error loading from phone contacts: ${e.message}")
    }

    // Fallback to database
    try {
        val db = AppDatabase.getDatabase(context)
        // Reads every user and matches on the exact number, so the first matching row wins.
        db.userDao().getAllUsers().firstOrNull { it.number == contact.number }?.let {
            if (it.localimageurl.isNotEmpty()) {
                File(it.localimageurl).takeIf { f -> f.exists() }?.let { f ->
                    return BitmapFactory.decodeFile(f.absolutePath)
                }
            }
        }
    } catch (e: Exception) {
        Log.e("ContactRow", "Error loading from database: ${e.message}")
    }

    return null
}
