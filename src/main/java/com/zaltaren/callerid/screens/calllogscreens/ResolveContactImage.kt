/*
 * Finds a bitmap for a call log entry by trying, in order, the repository's phone-contact photo
 * for the number, the given imageUri, then the localImagePath file. Any exception is logged and
 * gives null.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import com.zaltaren.callerid.repository.ContactRepository

import java.io.File

import kotlin.io.use

suspend fun resolveContactImage(
    repository: ContactRepository,
    callLog: EnrichedCallLog,
    context: Context,
    imageUri: Uri?
): Bitmap? {
    return try {
        val systemContactPhotoUri = repository.getContactImageFromPhoneContacts(callLog.number)
        // Falls back to the given image uri, then to the local file, whenever a stream cannot be opened
        val inputStream = systemContactPhotoUri?.let { runCatching { context.contentResolver.openInputStream(it) }.getOrNull() }
            ?: imageUri?.let { runCatching { context.contentResolver.openInputStream(it) }.getOrNull() }
        when {
            // If a stream opens but decodes to null, the result is null and the file is not tried.
            inputStream != null -> {
                inputStream.use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            }
            // Reached only when neither URI opened a stream; an empty path or a missing file gives
            // null.
            callLog.localImagePath.isNotEmpty() -> {
                val imageFile = File(callLog.localImagePath)
                if (imageFile.exists()) BitmapFactory.decodeFile(imageFile.absolutePath) else null
            }
            else -> null
        }
    } catch (e: Exception) {
        Log.e("CallLogDebug", "Image bitmap resolution error for ${callLog.number}: ${e.message}", e)
        null
    }
}
