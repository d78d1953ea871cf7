/*
 * Finishes a save attempt by clearing the loading flag, then either setting a failure message or
 * showing a success state for two seconds. It notifies the caller and, for new contacts, hands
 * every form state holder to resetForm. Being suspend, it must run in a coroutine that stays alive
 * through the delay.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay

suspend fun handleSaveResult(
    result: Boolean,
    onContactSaved: () -> Unit,
    isEditMode: Boolean,
    showLoading: MutableState<Boolean>,
    showSuccess: MutableState<Boolean>,
    additionalPhones: SnapshotStateList<String>,
    additionalEmails: SnapshotStateList<String>,
    fullName: MutableState<TextFieldValue>,
    phoneNumber: MutableState<TextFieldValue>,
    emailAddress: MutableState<TextFieldValue>,
    notes: MutableState<TextFieldValue>,
    emailPrimary: MutableState<Boolean>,
    countryCode: MutableState<String>,
    avatarImageUri: MutableState<Uri?>,
    showError: MutableState<String>
) {
    showLoading.value = false
    // A false result stops here, with every form field left as entered.
    if (!result) {
        showError.value = "Failed to save contact. Please try again."
        return
    }

    showSuccess.value = true
    onContactSaved()
    // onContactSaved has already run, so the caller is notified while the success flag is still
    // true for these two seconds.
    delay(2000)
    showSuccess.value = false

    // A new contact clears the form afterwards; an edited one keeps it
    if (!isEditMode) {
        resetForm(
            additionalPhones = additionalPhones,
            additionalEmails = additionalEmails,
            fullName = fullName,
            phoneNumber = phoneNumber,
            emailAddress = emailAddress,
            notes = notes,
            emailPrimary = emailPrimary,
            countryCode = countryCode,
            avatarImageUri = avatarImageUri,
            showError = showError,
            showSuccess = showSuccess
        )
    }
}
