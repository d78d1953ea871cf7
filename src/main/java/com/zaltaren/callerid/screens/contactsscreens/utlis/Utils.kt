package com.zaltaren.callerid.screens.contactsscreens.utlis

import com.zaltaren.callerid.database.User

fun shouldLookupNumber(user: User?): Boolean {

    // Not in DB → always check online
    if (user == null) return true

    // If marked as identified AND has name + image → skip API
    if (user.name != null && user.name.isNotEmpty() && user.localimageurl.isNotEmpty() && user.identified) {
        return false
    }

    // If never checked → check online
    try {
        // Missing or unparseable times count as 0, meaning never checked.
        val lastCheck = user.apirequesttime.toLongOrNull() ?: 0L
        // Whole days, truncated: 6.9 days gives 6, still within the week.
        val days = (System.currentTimeMillis() - lastCheck) / (1000L * 60 * 60 * 24)
        if (lastCheck > 0L && days < 7) return false
    } catch (e: Exception) {
        return true
    }

    // Otherwise → check online
    return true
}
