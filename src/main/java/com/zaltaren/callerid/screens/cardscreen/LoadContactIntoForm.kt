/*
 * Fills the contact form's state holders from the device contact with the given ID, read through
 * the context's content resolver. If no contact is found, nothing changes. It is suspend, so it
 * must run in a coroutine.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue

suspend fun loadContactIntoForm(
    context: Context,
    contactId: String,
    additionalPhones: SnapshotStateList<String>,
    additionalEmails: SnapshotStateList<String>,
    fullName: MutableState<TextFieldValue>,
    phoneNumber: MutableState<TextFieldValue>,
    countryCode: MutableState<String>,
    emailAddress: MutableState<TextFieldValue>,
    emailPrimary: MutableState<Boolean>,
    notes: MutableState<TextFieldValue>
) {
    val contact = loadContactFromDevice(context.contentResolver, contactId)
    if (contact != null) {
        fullName.value = TextFieldValue(contact.name)
        phoneNumber.value = TextFieldValue(contact.phone)
        countryCode.value = contact.countryCode
        emailAddress.value = TextFieldValue(contact.email)
        emailPrimary.value = contact.emailPrimary
        // Null notes become an empty text field.
        notes.value = TextFieldValue(contact.notes ?: "")

        // addAll appends without clearing, so any entries already in these lists stay in front of
        // the loaded ones.
        additionalPhones.addAll(contact.additionalPhones)
        additionalEmails.addAll(contact.additionalEmails)
    }
}
