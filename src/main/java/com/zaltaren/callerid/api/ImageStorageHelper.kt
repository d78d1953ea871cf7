/*
 * Keeps images under the app's filesDir. Caller images go into a contact_images subfolder under
 * names the caller picks, while the single profile photo sits at a fixed JPEG path directly in
 * filesDir, so deleteImage cannot remove it.
 */
package com.zaltaren.callerid.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.io.InputStream

/** Files in the app's internal storage: downloaded caller images and the profile photo. */
object ImageStorageHelper {
    private const val TAG = "ImageStorageHelper"
    private const val IMAGES_DIR = "contact_images"
    private const val PROFILE_IMAGE = "profile_image.jpg"

    /**
     * mkdirs runs on every call, so the folder exists before any write or delete, even after app
     * data was cleared.
     */
    private fun imagesDir(context: Context): File =
        File(context.filesDir, IMAGES_DIR).apply { mkdirs() }

    /** Copies the stream into fileName and returns the file's absolute path, or null on failure. */
    fun saveImageFromInputStream(context: Context, inputStream: InputStream, fileName: String): String? {
        return try {
            val file = File(imagesDir(context), fileName)
            // Only the output file is closed here. The input stream stays open and remains the
            // caller's to close.
            file.outputStream().use { inputStream.copyTo(it) }
            file.absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Error saving image: ${e.message}")
            null
        }
    }

    /**
     * Returns false when no file by that name exists.
     */
    fun deleteImage(context: Context, fileName: String): Boolean =
        File(imagesDir(context), fileName).delete()

    fun saveImageToInternalStorage(context: Context, bitmap: Bitmap) {
        try {
            File(context.filesDir, PROFILE_IMAGE).outputStream().use {
                // Quality 90 on the 0 to 100 JPEG scale; each save overwrites the previous photo.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error saving profile image: ${e.message}")
        }
    }

    fun loadImageFromInternalStorage(context: Context): Bitmap? {
        val file = File(context.filesDir, PROFILE_IMAGE)
        // decodeFile also returns null when the file exists but cannot be decoded.
        return if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
    }
}
