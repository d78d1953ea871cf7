package com.zaltaren.callerid.repository

import android.util.Log
import com.zaltaren.callerid.api.ImageStorageHelper
import com.zaltaren.callerid.database.User
import java.io.File

suspend fun ContactRepository.clearContactCache(phoneNumber: String) {
    try {
        val userDao = db.userDao()
        // An unknown number leaves nothing to clear.
        val user: User = userDao.getUserByNumber(phoneNumber) ?: return

        if (user.localimageurl.isNotEmpty()) {
            val fileName = File(user.localimageurl).name
            // Only the file name is passed, so the helper resolves it in its own storage.
            ImageStorageHelper.deleteImage(context, fileName)
        }

        // Name, number and the online image URL are kept; only the local image path is reset. If
        // the delete above throws, this update never runs.
        val clearedUser: User = user.copy(
            localimageurl = ""
        )

        db.userDao().updateUser(clearedUser)
    } catch (e: Exception) {
        Log.e("ContactRepository", "Error clearing contact cache: ${e.message}", e)
    }
}
