/*
 * Returns the token saved in private preferences, or null when none exists.
 */
package com.zaltaren.callerid.screens.authscreens

import android.content.Context

fun getAuthToken(context: Context): String? {
    val prefs = context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
    return prefs.getString("token", null)
}
