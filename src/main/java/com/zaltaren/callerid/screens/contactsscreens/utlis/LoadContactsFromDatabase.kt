package com.zaltaren.callerid.screens.contactsscreens.utlis

import android.net.Uri
import android.util.Log
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.screens.contactsscreens.Contact
import com.zaltaren.callerid.screens.contactsscreens.getColorForName
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Maps stored users to Contacts on the IO dispatcher. Any failure returns an empty list instead of
 * throwing.
 */
suspend fun loadContactsFromDatabase(db: AppDatabase): List<Contact> =
    withContext(Dispatchers.IO) {
        try {
            val users = db.userDao().getAllUsers()
            Log.d("save_contact",users.toString())
            users.map { user ->
                val file = if (user.localimageurl.isNotEmpty()) {
                    File(user.localimageurl)
                } else {
                    null
                }
                Contact(
                    name = user.name,
                    number = user.number,
                    photoUri = if (user.onlineimageurl.isNotEmpty()) {
                        // When an online image URL is stored, the image is used only if the local
                        // file still exists on disk.
                        file?.takeIf { it.exists() }?.let { Uri.fromFile(it) }
                    } else {
                        if (user.localimageurl.isNotEmpty()) {
                            // With no online URL, the local path is parsed as a URI as-is. A parse
                            // failure gives no image.
                            try { Uri.parse(user.localimageurl) } catch (e: Exception) { null }
                        } else null
                    },
                    iconBgColor = getColorForName(user.name).first,
                    iconColor = getColorForName(user.name).second,
                    from = user.from,
                    spam = user.spam,
                    reports = user.reports
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
