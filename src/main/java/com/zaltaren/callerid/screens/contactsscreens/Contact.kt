/*
 * Immutable record for one contact where only name and number are required and every other field
 * defaults to null, empty, zero or false.
 */
package com.zaltaren.callerid.screens.contactsscreens

import android.net.Uri

import androidx.compose.ui.graphics.Color

/**
 * As a data class, two contacts with equal fields compare as equal.
 */
data class Contact(
    val name: String,
    val number: String,
    val photoUri: Uri? = null,
    val iconColor: Color? = null,
    val iconBgColor: Color? = null,
    val from: String = "",
    val apirequesttime: String = "0",
    val localimageurl: String ="",
    val onlineimageurl: String = "",
    val address: String = "",
    val spam: Boolean = false,
    val reports: Int = 0,
    val identified: Boolean = false
)
