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

        // Name and number are kept. All image, privacy and pin state is reset. If the delete above
        // throws, this update never runs.
        val clearedUser: User = user.copy(
            thumbnailurl = "",
            fullimageurl = "",
            localimageurl = "",
            privacykey = "0",
            isprivate = false,
            lastimageupdatetime = 0,
            ispinned = false
        )

        db.userDao().updateUser(clearedUser)
    } catch (e: Exception) {
        Log.e("ContactRepository", "Error clearing contact cache: ${e.message}", e)
    }
}
