package com.zaltaren.callerid.screens.cardscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User

import java.io.File

suspend fun loadContactDetails(
    db: AppDatabase,
    context: Context,
    contactNumber: String,
    userData: MutableState<User?>,
    profileBitmap: MutableState<Bitmap?>
) {
    try {
        // fetch details from the local database
        val localUsers = db.userDao().getAllUsers()
        // Matches the stored number as given or with "+" and spaces removed, e.g. "+1 555 0100"
        // also matches "15550100".
        localUsers.find { it.number == contactNumber || it.number == contactNumber.replace("+","").replace(" ", "") }?.let {
            userData.value = it
            if (it.localimageurl.isNotEmpty()) {
                val imageFile = File(it.localimageurl)
                if (imageFile.exists()) {
                    // decodeFile returns null for an unreadable image, which lets the phone
                    // contacts fallback run.
                    profileBitmap.value = BitmapFactory.decodeFile(imageFile.absolutePath)
                }
            }
        } ?: run {
            // If no user found in the local database, set userData to null
            userData.value = null
        }

        // If bitmap is still null after checking the local database, try getting the photo from phone contacts
        if (profileBitmap.value == null) {
            // Runs only when no bitmap is set, including one left from an earlier load.
            getContactImageFromPhoneContacts(context, contactNumber)?.let { photoUri ->
                try {
                    context.contentResolver.openInputStream(photoUri)?.use { inputStream ->
                        profileBitmap.value = BitmapFactory.decodeStream(inputStream)
                    }
                } catch (e: Exception) {
                    // a contact photo that cannot be read is ignored
                }
            }
        }
    } catch (e: Exception) {
        // Database errors are logged and swallowed; state keeps whatever was set before the
        // failure.
        e.printStackTrace()
    }
}
