/*
 * Returns the cached local image path only if the stored user for this number has exactly this
 * name and the file still exists, and otherwise returns null.
 */
package com.zaltaren.callerid.repository

import java.io.File

suspend fun ContactRepository.getContactPhotoUri(
    phoneNumber: String,
    contactName: String
): String? {
    return try {
        val user = db.userDao().getUserByNumber(phoneNumber)
        if (user != null && user.name == contactName &&
            user.localimageurl.isNotEmpty() &&
            File(user.localimageurl).exists()
        ) {
            user.localimageurl
        } else null
    } catch (e: Exception) {
        null
    }
}
