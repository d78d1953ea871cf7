package com.zaltaren.callerid.database

import android.content.Context

/**
 * Stores the signed-in account in the "AuthPrefs" file that the splash, profile screens and
 * getAuthToken read.
 */
fun sharedpref(
    name: String,
    phone: String,
    email: String,
    password: String,
    loggedIn: Boolean,
    token: String,
    context: Context
) {
    context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).edit()
        .putString("name", name)
        .putString("phone", phone)
        .putString("email", email)
        .putString("password", password)
        .putBoolean("loggedIn", loggedIn)
        .putString("token", token)
        .apply()
}
