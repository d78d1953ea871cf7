/*
 * Adds one report to the loaded user and saves that copy through the DAO; nothing happens when no
 * user is loaded.
 */
package com.zaltaren.callerid.screens.cardscreen

import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User

suspend fun markNumberReported(
    db: AppDatabase,
    userData: MutableState<User?>
) {
    userData.value?.let { user ->
        val updatedUser = user.copy(reports = user.reports + 1)
        db.userDao().updateUser(updatedUser)
    }
}
