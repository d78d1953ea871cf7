package com.zaltaren.callerid.screens.contactsscreens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.room.useWriterConnection
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.api.UploadContact
import com.zaltaren.callerid.api.UploadContactsRequest
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.ContactSyncStatus
import com.zaltaren.callerid.navigation.BottomNavigation
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.cardscreen.deleteContactFromDevice
import com.zaltaren.callerid.screens.cardscreen.findContactIdByNumber
import com.zaltaren.callerid.screens.contactsscreens.utlis.loadContactsFromDatabase
import com.zaltaren.callerid.screens.contactsscreens.utlis.lookupContactsFromApi
import com.zaltaren.callerid.screens.contactsscreens.utlis.syncContactsToDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zaltaren.callerid.screens.updateOnlineStatus

/**
 * Runs the sync in order and reports progress through the caller's MutableState holders. Every
 * step is awaited except step 2, which is launched separately in scope.
 */
suspend fun startContactSync(
    tag: String,
    db: AppDatabase,
    phoneContacts: List<Contact>,
    scope: CoroutineScope,
    context: Context,
    repository: ContactRepository,
    contacts: MutableState<List<Contact>>,
    isSyncing: MutableState<Boolean>,
    isLookingUp: MutableState<Boolean>
) {
    try {
        Log.d(tag, "STEP 1: Saving contacts to Room")
        syncContactsToDatabase(db, phoneContacts)
        Log.d(tag, "STEP 1: Room save completed")

        Log.d(tag, "STEP 2: Starting syncPhoneContacts()")
        scope.launch {
            syncPhoneContacts(context, phoneContacts, tag)
        }
        Log.d(tag, "STEP 2: syncPhoneContacts() completed")

        Log.d(tag, "STEP 3: Loading updated contacts from Room")
        val updatedContacts = loadContactsFromDatabase(db)
        Log.d(tag, "Updated Room contacts = ${updatedContacts.size}")

        // The Room contacts are shown before the API lookup starts, so the list appears while
        // lookups run. isSyncing ends here and isLookingUp covers step 4.
        contacts.value = updatedContacts
        isSyncing.value = false
        isLookingUp.value = true

        Log.d(tag, "STEP 4: Starting lookupContactsFromApi()")
        lookupContactsFromApi(
            context,
            db,
            repository,
            updatedContacts
        )
        Log.d(tag, "STEP 4: lookupContactsFromApi() completed")

        // Reads Room again so anything the lookup wrote reaches the displayed list.
        val finalContacts = loadContactsFromDatabase(db)
        Log.d(tag, "STEP 5: Final contacts = ${finalContacts.size}")

        contacts.value = finalContacts
        isLookingUp.value = false

        Log.d(tag, "========================================")
        Log.d(tag, "CONTACT SYNC COMPLETED")
        Log.d(tag, "========================================")

    } catch (e: Exception) {
        Log.e(tag, "CONTACT SYNC FAILED", e)
        // Any failure clears both flags, so neither loading indicator stays set.
        isSyncing.value = false
        isLookingUp.value = false
    }
}

/**
 * Uploads the phone contacts whose number, name or photo differ from the last recorded upload, 100
 * at a time, and records each sent one in contact_sync_status. A failed batch records nothing, so
 * its contacts are sent again on the next sync.
 */
suspend fun syncPhoneContacts(context: Context, contacts: List<Contact>, tag: String) = withContext(Dispatchers.IO) {
    try {
        val token = context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
        val statusDao = AppDatabase.getDatabase(context).contactSyncStatusDao()
        val changed = contacts.filter { contact ->
            val status = statusDao.getByNumber(contact.number.trim())
            contact.number.isNotBlank() && (status == null || !status.uploaded ||
                status.lastUploadedName != contact.name.trim() || status.lastUploadedImage != contact.photoUri?.toString())
        }
        Log.d(tag, "syncPhoneContacts: ${changed.size} of ${contacts.size} contacts to upload")
        changed.chunked(100).forEach { batch ->
            val upload = batch.map { UploadContact(it.name.trim(), it.number.trim(), readPhotoBase64(context, it)) }
            val response = RetrofitClient.api.uploadContacts(UploadContactsRequest(token, upload))
            if (!response.isSuccessful || response.body()?.success != true) {
                Log.e(tag, "syncPhoneContacts: upload failed (${response.code()})")
                return@withContext
            }
            val now = System.currentTimeMillis()
            batch.forEach { contact ->
                val number = contact.number.trim()
                val image = contact.photoUri?.toString()
                if (statusDao.getByNumber(number) == null) {
                    statusDao.insert(ContactSyncStatus(number, true, contact.name.trim(), image, now))
                } else {
                    statusDao.updateUploadStatus(number, true, contact.name.trim(), image, now)
                }
            }
        }
    } catch (e: Exception) {
        Log.e(tag, "syncPhoneContacts failed", e)
    }
}

private fun readPhotoBase64(context: Context, contact: Contact): String? = try {
    contact.photoUri?.let { uri ->
        context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }
    }
} catch (e: Exception) {
    null
}

/**
 * Deletes the device contact holding the number and its stored row, then drops it from the list.
 * The selection and the pending delete are cleared whatever the outcome.
 */
suspend fun deleteContact(
    db: AppDatabase,
    tag: String,
    isLoading: MutableState<Boolean>,
    context: Context,
    contacts: MutableState<List<Contact>>,
    selectedContactNumber: MutableState<String?>,
    pendingDeleteNumber: MutableState<String?>,
    number: String
) {
    isLoading.value = true
    try {
        withContext(Dispatchers.IO) {
            findContactIdByNumber(context.contentResolver, number)?.let {
                deleteContactFromDevice(context.contentResolver, it)
            }
            db.useWriterConnection { connection ->
                connection.usePrepared("DELETE FROM users WHERE number = ?") { statement ->
                    statement.bindText(1, number)
                    statement.step()
                }
            }
        }
        contacts.value = contacts.value.filterNot { it.number == number }
        Log.d(tag, "Deleted contact $number")
    } catch (e: Exception) {
        Log.e(tag, "Error deleting contact $number", e)
    } finally {
        isLoading.value = false
        selectedContactNumber.value = null
        pendingDeleteNumber.value = null
    }
}

/**
 * Contacts list: with contacts permission it reads the phone contacts and runs startContactSync.
 * Tap opens the card, long-press selects, the delete action asks for write permission first.
 */
@Composable
fun ContactScreen(navController: NavController) {
    val tag = "ContactScreen"
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val db = remember { AppDatabase.getDatabase(context) }
    val repository = remember { ContactRepository(context) }
    val contacts = remember { mutableStateOf<List<Contact>>(emptyList()) }
    val isSyncing = remember { mutableStateOf(false) }
    val isLookingUp = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val isOnline = remember { mutableStateOf(true) }
    val selectedContactNumber = remember { mutableStateOf<String?>(null) }
    val pendingDeleteNumber = remember { mutableStateOf<String?>(null) }
    fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    var hasPermission by remember { mutableStateOf(granted(Manifest.permission.READ_CONTACTS)) }

    val readPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasPermission = it
    }
    val deletePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        val number = pendingDeleteNumber.value
        if (ok && number != null) {
            scope.launch {
                deleteContactAfterPermission(number, db, tag, isLoading, context, contacts, selectedContactNumber, pendingDeleteNumber)
            }
        } else {
            pendingDeleteNumber.value = null
        }
    }

    DisposableEffect(Unit) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val callback = NetworkStatusCallback(cm, isOnline)
        updateOnlineStatus(cm, isOnline)
        cm.registerDefaultNetworkCallback(callback)
        NetworkCallbackDisposer(cm, callback)
    }

    LaunchedEffect(hasPermission) {
        if (!hasPermission) return@LaunchedEffect
        isSyncing.value = true
        var phoneContacts = emptyList<Contact>()
        loadContactsWithImages(context) { phoneContacts = it }
        startContactSync(tag, db, phoneContacts, scope, context, repository, contacts, isSyncing, isLookingUp)
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Contacts", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A2E))
                    val status = when {
                        !isOnline.value -> "Offline"
                        isSyncing.value -> "Syncing contacts..."
                        isLookingUp.value -> "Looking up contacts..."
                        else -> "${contacts.value.size} contacts"
                    }
                    Text(status, fontSize = 13.sp, color = Color(0xFF8E8E93))
                }
                if (selectedContactNumber.value != null) {
                    IconButton(onClick = { selectedContactNumber.value = null }) {
                        Icon(Icons.Default.Close, "Cancel selection")
                    }
                    IconButton(onClick = {
                        val number = selectedContactNumber.value ?: return@IconButton
                        pendingDeleteNumber.value = number
                        if (granted(Manifest.permission.WRITE_CONTACTS)) {
                            scope.launch {
                                deleteContactAfterPermission(number, db, tag, isLoading, context, contacts, selectedContactNumber, pendingDeleteNumber)
                            }
                        } else {
                            deletePermissionLauncher.launch(Manifest.permission.WRITE_CONTACTS)
                        }
                    }) {
                        Icon(Icons.Default.Delete, "Delete contact", tint = Color(0xFFD32F2F))
                    }
                }
            }
        },
        bottomBar = { BottomNavigation(navController, "CONTACT") },
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("ADDEDITCONTACT") }, containerColor = Color(0xFF4A6CF7)) {
                Icon(Icons.Default.Add, "Add contact", tint = Color.White)
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (!hasPermission) {
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Contacts permission is needed to show your contacts", color = Color(0xFF4A4A6A))
                    Button(onClick = { readPermissionLauncher.launch(Manifest.permission.READ_CONTACTS) }) {
                        Text("Grant Permission")
                    }
                }
            } else {
                val list = contacts.value
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (list.isNotEmpty()) {
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F6FA)),
                                content = ComposableSingletonsContactsScreen.smallNativeAd
                            )
                        }
                    }
                    items(
                        count = list.size,
                        key = ContactIndexedKey({ _, contact -> contact.number }, list),
                        contentType = ContactItemContentType(list)
                    ) { index ->
                        val contact = list[index]
                        ContactRow(
                            contact = contact,
                            selected = selectedContactNumber.value == contact.number,
                            onClick = { navController.navigate(Routes.createContactCardRoute(contact.name, contact.number)) },
                            onLongClick = ContactLongPressAction(haptic, contact, selectedContactNumber)
                        )
                    }
                }
                if (isSyncing.value && list.isEmpty() || isLoading.value) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }
            }
        }
    }
}

@Composable
private fun ContactRow(contact: Contact, selected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
    val context = LocalContext.current
    val bitmap by produceState<Bitmap?>(null, contact) { value = withContext(Dispatchers.IO) { loadContactBitmap(contact, context) } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) Color(0xFFE3E9FF) else Color.White)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(contact.iconBgColor ?: Color(0xFF4A6CF7)),
            contentAlignment = Alignment.Center
        ) {
            val image = bitmap
            if (image != null) {
                Image(image.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Text(contact.name.take(1).uppercase(), color = contact.iconColor ?: Color.White, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(contact.name.ifBlank { contact.number }, fontWeight = FontWeight.SemiBold, color = Color(0xFF1A1A2E))
            Text(contact.number, fontSize = 13.sp, color = Color(0xFF8E8E93))
        }
        if (contact.spam) {
            Text(
                "Spam",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFFD32F2F)).padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
    }
}
