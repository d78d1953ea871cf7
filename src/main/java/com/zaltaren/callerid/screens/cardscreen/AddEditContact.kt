/*
 * Shows a form for adding a device contact, or for editing one when the previous back stack entry
 * holds a contact id, and keeps every field in remembered Compose state. On entry in edit mode,
 * loadContactIntoForm fills that state. Save and delete both pass through withWritePermission,
 * which runs the action at once or parks it until the permission dialog returns. Each action sets
 * showLoading, does its content-resolver work on Dispatchers.IO and hands the outcome to the
 * result or error handlers on the main thread. resetForm puts every field back to its starting
 * value but keeps the screen's mode.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Composable slots held in top-level vals, so each recomposition passes the same lambda instance
 * instead of building a new one.
 */
private val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

private val deleteIconLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Delete, "Delete")
}

/**
 * Grey placeholder text, shown only while the matching field is empty.
 */
private val fullNameLabelLambda: @Composable () -> Unit = { Text("Enter full name", color = Color(0xFF94A3B8)) }

private val phoneNumberLabelLambda: @Composable () -> Unit = { Text("Enter phone number", color = Color(0xFF94A3B8)) }

private val emailLabelLambda: @Composable () -> Unit = { Text("Enter email address", color = Color(0xFF94A3B8)) }

private val notesLabelLambda: @Composable () -> Unit = { Text("Add notes about this contact...", color = Color(0xFF94A3B8)) }

private val removeIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Remove", Modifier.size(16.dp), Color(0xFFDC2626)) }

/**
 * Reset button content: refresh icon, an 8dp gap, then the label.
 */
private val resetButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, "Reset")
    Spacer(Modifier.width(8.dp))
    Text("Reset", fontWeight = FontWeight.SemiBold)
}

/**
 * Clears every field of the form back to a new, empty contact.
 */
fun resetForm(
    additionalPhones: SnapshotStateList<String>,
    additionalEmails: SnapshotStateList<String>,
    fullName: MutableState<TextFieldValue>,
    phoneNumber: MutableState<TextFieldValue>,
    emailAddress: MutableState<TextFieldValue>,
    notes: MutableState<TextFieldValue>,
    emailPrimary: MutableState<Boolean>,
    countryCode: MutableState<String>,
    avatarImageUri: MutableState<Uri?>,
    showError: MutableState<String>,
    showSuccess: MutableState<Boolean>
) {
    // Puts each field back to the value AddEditContactScreen starts with. The country code returns
    // to DEFAULT_COUNTRY_CODE, not blank. The empty error string and the false success flag hide
    // both status messages, because the screen shows them only when set.
    additionalPhones.clear()
    additionalEmails.clear()
    fullName.value = TextFieldValue("")
    phoneNumber.value = TextFieldValue("")
    emailAddress.value = TextFieldValue("")
    notes.value = TextFieldValue("")
    emailPrimary.value = false
    countryCode.value = DEFAULT_COUNTRY_CODE
    avatarImageUri.value = null
    showError.value = ""
    showSuccess.value = false
}

/**
 * Adds a device contact, or edits one when the previous screen handed a contact id under
 * EDIT_CONTACT_ID_KEY. Saving and deleting ask for the contacts write permission first.
 */
@Composable
fun AddEditContactScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once through remember, so later recompositions keep the first value. A missing entry or
    // key gives null, which means add mode.
    val contactId = remember { navController.previousBackStackEntry?.savedStateHandle?.get<String>(EDIT_CONTACT_ID_KEY) }
    val isEditMode = contactId != null
    val fullName = remember { mutableStateOf(TextFieldValue("")) }
    val phoneNumber = remember { mutableStateOf(TextFieldValue("")) }
    val countryCode = remember { mutableStateOf(DEFAULT_COUNTRY_CODE) }
    val emailAddress = remember { mutableStateOf(TextFieldValue("")) }
    val emailPrimary = remember { mutableStateOf(false) }
    val notes = remember { mutableStateOf(TextFieldValue("")) }
    val additionalPhones = remember { mutableStateListOf<String>() }
    val additionalEmails = remember { mutableStateListOf<String>() }
    val avatarImageUri = remember { mutableStateOf<Uri?>(null) }
    val showLoading = remember { mutableStateOf(false) }
    val showSuccess = remember { mutableStateOf(false) }
    val showError = remember { mutableStateOf("") }
    // The save or delete action that waits for the permission dialog, or null when none is
    // waiting.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    // Keyed on contactId, which never changes after the first read, so the load runs once on
    // entry. In add mode the form keeps its empty starting values.
    LaunchedEffect(contactId) {
        if (contactId != null) {
            loadContactIntoForm(context, contactId, additionalPhones, additionalEmails, fullName, phoneNumber, countryCode, emailAddress, emailPrimary, notes)
        }
    }

    // A cancelled pick returns null, which keeps any photo chosen earlier.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) avatarImageUri.value = uri
    }
    // Cleared whether or not access was granted, so a refused action is never run by a later
    // grant.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingAction.value?.invoke()
        pendingAction.value = null
    }
    // With access already granted the action runs at once. Otherwise it is stored and run from the
    // permission callback.
    fun withWritePermission(action: () -> Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            pendingAction.value = action
            permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS)
        }
    }

    // Setting showLoading disables the Save button and shows the spinner until a handler clears
    // it. Clearing the error hides the message from a previous attempt.
    val save: () -> Unit = {
        showLoading.value = true
        showError.value = ""
        scope.launch(Dispatchers.Main) {
            try {
                // Name, phone, code and email are trimmed, so "  Ann " is saved as "Ann". Notes
                // keep their spacing. The lists are copied so the form does not change if the user
                // edits while the IO work runs.
                val form = DeviceContactForm(
                    name = fullName.value.text.trim(),
                    phone = phoneNumber.value.text.trim(),
                    countryCode = countryCode.value.trim(),
                    email = emailAddress.value.text.trim(),
                    emailPrimary = emailPrimary.value,
                    notes = notes.value.text,
                    additionalPhones = additionalPhones.toList(),
                    additionalEmails = additionalEmails.toList()
                )
                // With no picked URI, or when openInputStream returns null, the photo is null. use
                // closes the stream after the bytes are read.
                val result = withContext(Dispatchers.IO) {
                    val photo = avatarImageUri.value?.let { uri -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }
                    saveContactToDevice(context.contentResolver, contactId, form, photo)
                }
                // Runs back on the main thread with the save result, an empty callback, the mode,
                // and all form state.
                handleSaveResult(
                    result, {}, isEditMode, showLoading, showSuccess, additionalPhones, additionalEmails,
                    fullName, phoneNumber, emailAddress, notes, emailPrimary, countryCode, avatarImageUri, showError
                )
            } catch (e: Exception) {
                // Catches failures from reading the photo or saving, so the coroutine never ends
                // without a handler.
                handleSaveError(e, showLoading, showError)
            }
        }
    }
    // Only the edit-mode delete button starts this, so contactId is non-null whenever it runs and
    // the "" fallback only satisfies the type.
    val delete: () -> Unit = {
        showLoading.value = true
        // The result navigates back, which must happen on the main thread.
        scope.launch(Dispatchers.Main) {
            try {
                val deleted = withContext(Dispatchers.IO) { deleteContactFromDevice(context.contentResolver, contactId ?: "") }
                // popBackStack is the callback passed to the delete-result handler.
                handleDeleteResult(deleted, { navController.popBackStack() }, showLoading, showError)
            } catch (e: Exception) {
                handleDeleteError(e, showLoading, showError)
            }
        }
    }

    // The outer Box lets the spinner at the end draw centred on top of the scrolling form.
    Box(Modifier.fillMaxSize().background(Color(0xFFF8FAFC))) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }, content = backIconLambda)
                Text(
                    if (isEditMode) "Edit Contact" else "Add Contact",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The delete button exists only in edit mode.
                if (isEditMode) TextButton(onClick = { withWritePermission(delete) }, content = deleteIconLambda)
            }
            // An 88dp circle, blue once a photo is picked and grey before that. It changes only
            // colour and icon, not the picture. Tapping it opens the picker for any image type.
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally).size(88.dp).clip(CircleShape)
                    .background(if (avatarImageUri.value != null) Color(0xFF4A6CF7) else Color(0xFFE2E8F0))
                    .clickable { photoPicker.launch("image/*") },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.AddAPhoto,
                    if (avatarImageUri.value != null) "Photo selected" else "Add photo",
                    tint = if (avatarImageUri.value != null) Color.White else Color(0xFF64748B)
                )
            }
            FormLabel("Full Name")
            OutlinedTextField(fullName.value, { fullName.value = it }, Modifier.fillMaxWidth(), placeholder = fullNameLabelLambda, singleLine = true)
            FormLabel("Phone Number")
            // The country code keeps a fixed 88dp width, and the number field takes the rest of
            // the row.
            Row {
                OutlinedTextField(countryCode.value, { countryCode.value = it }, Modifier.width(88.dp), placeholder = { Text("Code") }, singleLine = true)
                Spacer(Modifier.width(8.dp))
                OutlinedTextField(phoneNumber.value, { phoneNumber.value = it }, Modifier.weight(1f), placeholder = phoneNumberLabelLambda, singleLine = true)
            }
            ExtraFields(additionalPhones, "Add phone")
            FormLabel("Email Address")
            OutlinedTextField(emailAddress.value, { emailAddress.value = it }, Modifier.fillMaxWidth(), placeholder = emailLabelLambda, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(emailPrimary.value, { emailPrimary.value = it })
                Text("Primary email", fontSize = 14.sp, color = Color(0xFF475569))
            }
            ExtraFields(additionalEmails, "Add email")
            FormLabel("Notes")
            // At least three lines tall and not single-line, so notes can wrap.
            OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), placeholder = notesLabelLambda, minLines = 3)
            // The wording follows the mode.
            if (showSuccess.value) {
                Text(
                    if (isEditMode) "Contact updated successfully" else "Contact saved successfully",
                    color = Color(0xFF16A34A),
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
            // An empty string means no error, which is the value set by save and reset.
            if (showError.value.isNotEmpty()) {
                Text(showError.value, color = Color(0xFFDC2626), modifier = Modifier.padding(top = 12.dp))
            }
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Reset needs no permission and does not change contactId, so after a reset in
                // edit mode the screen still says Update and saving targets the same contact.
                OutlinedButton(
                    onClick = {
                        resetForm(additionalPhones, additionalEmails, fullName, phoneNumber, emailAddress, notes,
                            emailPrimary, countryCode, avatarImageUri, showError, showSuccess)
                    },
                    modifier = Modifier.weight(1f),
                    content = resetButtonContentLambda
                )
                // Turned off while showLoading is set, so a second tap cannot start another save
                // while one is running.
                Button(onClick = { withWritePermission(save) }, modifier = Modifier.weight(1f), enabled = !showLoading.value) {
                    Text(if (isEditMode) "Update" else "Save", fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // Drawn last in the Box, so it sits over the form while an action runs.
        if (showLoading.value) CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
}

@Composable
private fun FormLabel(text: String) {
    // Heading above each form field, with 12dp above and 4dp below it.
    Text(text, fontSize = 14.sp, fontWeight = FontWeight.Medium, color = Color(0xFF334155), modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

/**
 * The additional phones or emails: one field each with a remove button, and a button adding one.
 */
@Composable
private fun ExtraFields(values: SnapshotStateList<String>, addLabel: String) {
    // Fields are tied to list positions, and edits write back through the index. Removing an entry
    // shifts later ones down, so removing index 1 from ["a","b","c"] leaves ["a","c"].
    values.forEachIndexed { index, value ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
            OutlinedTextField(value, { values[index] = it }, Modifier.weight(1f), singleLine = true)
            IconButton(onClick = { values.removeAt(index) }, content = removeIconLambda)
        }
    }
    // Appends an empty entry, which shows as a new blank field under the others.
    TextButton(onClick = { values.add("") }) { Text("+ $addLabel") }
}
