/*
 * Shows one number's card and its actions. On entry the card registers a network callback that
 * keeps isOnline current, and it loads the stored user, its photo and any device contact id off
 * the main thread. Call, SMS and WhatsApp start intents, and a failure becomes a message in the
 * card's own toast overlay. Reporting checks, in order, a report already running, being offline
 * and a stored token, then sends the report and reloads the details on success. All toast handlers
 * share one message and visibility state, so only one message shows at a time.
 */
package com.zaltaren.callerid.screens.cardscreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.zaltaren.callerid.api.ReportRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.ads.AdBanner
import com.zaltaren.callerid.screens.ads.AdIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zaltaren.callerid.screens.updateOnlineStatus

/** Key under which the card hands the device contact id to ADDEDITCONTACT (edit mode). */
const val EDIT_CONTACT_ID_KEY = "contactId"

/**
 * Sends a report for the number; true only when the server accepted it. Network errors count as
 * not reported.
 */
suspend fun reportNumberToServer(number: String, token: String): Boolean = withContext(Dispatchers.IO) {
    try {
        val response = RetrofitClient.api.reportNumber(ReportRequest(token = token, number = number))
        // True needs both an HTTP success status and a body whose success flag is true; a 200 with
        // success false, or a null body, gives false.
        response.isSuccessful && response.body()?.success == true
    } catch (e: Exception) {
        Log.e("ContactCard", "Report failed: ${e.message}")
        // Any failure becomes plain false, so the caller shows the same failure message as for a
        // rejected report.
        false
    }
}

/**
 * Shows the card's toast with the text for two seconds.
 */
fun showToastMessage(
    scope: CoroutineScope,
    message: MutableState<String>,
    show: MutableState<Boolean>,
    text: String
) {
    // The message is set before the toast is shown, so the overlay never appears with the old
    // text.
    message.value = text
    show.value = true
    scope.launch {
        delay(2000)
        // Only hides if the text is unchanged. If "A" and then "B" are shown within two seconds,
        // A's timer sees "B" and leaves it, and B's timer hides it later. The same text shown
        // twice is hidden by the first timer.
        if (message.value == text) show.value = false
    }
}

/**
 * The phone contacts photo for the number, through the repository.
 */
suspend fun getContactImageFromPhoneContacts(context: Context, number: String): Uri? =
    ContactRepository(context).getContactImageFromPhoneContacts(number)

/**
 * Card of one number: stored details, call/SMS/WhatsApp actions, report, and edit for a number
 * saved on the device.
 */
@Composable
fun ContactCard(navController: NavController, name: String, number: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the database is looked up once for as long as the card stays in composition.
    val db = remember { AppDatabase.getDatabase(context) }
    val userData = remember { mutableStateOf<User?>(null) }
    val profileBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Starts true, so the report button is not blocked before the effect below first reads the
    // network status.
    val isOnline = remember { mutableStateOf(true) }
    val toastMessage = remember { mutableStateOf("") }
    val showToast = remember { mutableStateOf(false) }
    val isReporting = remember { mutableStateOf(false) }
    // Null hides the edit button; it is set only when a device contact holds this exact number.
    val deviceContactId = remember { mutableStateOf<String?>(null) }
    // The five handlers share one scope and one message and visibility state, so a newer message
    // replaces the one on screen.
    val callToast = remember { ToastMessageHandler(scope, toastMessage, showToast) }
    val smsToast = remember { ToastMessageHandler(scope, toastMessage, showToast) }
    val whatsAppToast = remember { ToastMessageHandler(scope, toastMessage, showToast) }
    val reportToast = remember { ToastMessageHandler(scope, toastMessage, showToast) }
    val offlineToast = remember { ToastMessageHandler(scope, toastMessage, showToast) }

    // Keyed on Unit, so the callback is registered once each time the card enters composition. The
    // returned object gets the same manager and callback and is disposed when the card leaves.
    DisposableEffect(Unit) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val callback = NetworkStatusCallback(cm, isOnline)
        // Called before registering, so isOnline does not have to wait for the first callback.
        updateOnlineStatus(cm, isOnline)
        cm.registerDefaultNetworkCallback(callback)
        NetworkCallbackDisposable(cm, callback)
    }

    LaunchedEffect(number) {
        withContext(Dispatchers.IO) {
            loadContactDetails(db, context, number, userData, profileBitmap)
            // A failed contacts lookup, e.g. a SecurityException without contacts permission,
            // gives null and so no edit button.
            deviceContactId.value = try { findContactIdByNumber(context.contentResolver, number) } catch (e: Exception) { null }
        }
    }

    // Adds FLAG_ACTIVITY_NEW_TASK. Any exception from startActivity, e.g. no app handling
    // "smsto:", goes to onError with the given text instead of crashing.
    fun startAction(intent: Intent, onError: (String) -> Unit, error: String) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            onError(error)
        }
    }

    val user = userData.value
    // The stored user's non-blank name comes first, then a non-blank name argument, then the
    // number: a stored name "" with name "Bob" gives "Bob".
    val displayName = user?.name?.takeIf { it.isNotBlank() } ?: name.ifBlank { number }
    // False while the user is still loading or when no stored user exists.
    val spam = user?.spam == true
    Box(Modifier.fillMaxSize().background(Color(0xFFF5F6FA))) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                }
                Spacer(Modifier.weight(1f))
                // The id is put on this card's own back-stack entry before navigating, under
                // EDIT_CONTACT_ID_KEY.
                deviceContactId.value?.let { contactId ->
                    IconButton(onClick = {
                        navController.currentBackStackEntry?.savedStateHandle?.set(EDIT_CONTACT_ID_KEY, contactId)
                        navController.navigate("ADDEDITCONTACT")
                    }) {
                        Icon(Icons.Default.Edit, "Edit contact")
                    }
                }
            }
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier.size(96.dp).clip(CircleShape)
                        .background(if (spam) Color(0xFFD32F2F) else Color(0xFF4A6CF7)),
                    contentAlignment = Alignment.Center
                ) {
                    val bitmap = profileBitmap.value
                    if (bitmap != null) {
                        Image(bitmap.asImageBitmap(), "Photo", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        // displayName can start with a symbol taken from the number, e.g. "+".
                        Text(displayName.take(1).uppercase(), color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(displayName, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A2E))
                Text(number, fontSize = 15.sp, color = Color(0xFF4A4A6A))
                // Shown only when the address is non-null and not blank.
                user?.address?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 14.sp, color = Color(0xFF8E8E93)) }
                if (spam) Text("Spam", color = Color(0xFFD32F2F), fontWeight = FontWeight.Bold)
                Text("Reports: ${user?.reports ?: 0}", fontSize = 14.sp, color = Color(0xFF8E8E93))
                Spacer(Modifier.height(20.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    CardAction(Icons.Default.Call, "Call") {
                        // Unlike placeCall, a missing permission only shows a message; there is no
                        // fallback to the dialer.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            callToast("Call permission is required")
                        } else {
                            // Uri.encode escapes the number, e.g. "+" becomes "%2B" and a space
                            // "%20".
                            startAction(Intent(Intent.ACTION_CALL, Uri.parse("tel:${Uri.encode(number)}")), callToast, "Unable to make call")
                        }
                    }
                    CardAction(Icons.AutoMirrored.Filled.Message, "SMS") {
                        startAction(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${Uri.encode(number)}")), smsToast, "Unable to open messages")
                    }
                    CardAction(Icons.AutoMirrored.Filled.Chat, "WhatsApp") {
                        // Strips everything except digits: "+1 (555) 010-9999" gives
                        // "15550109999".
                        val digits = number.replace("[^0-9]".toRegex(), "")
                        startAction(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits")), whatsAppToast, "WhatsApp is not available")
                    }
                }
                Spacer(Modifier.height(20.dp))
                Button(
                    onClick = {
                        if (isReporting.value) return@Button
                        if (!isOnline.value) {
                            offlineToast("No internet connection")
                            return@Button
                        }
                        isReporting.value = true
                        val token = context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).getString("token", "") ?: ""
                        if (token.isEmpty()) {
                            // isReporting was set true just above and is passed on along with the
                            // toast state.
                            promptLoginToReport(scope, toastMessage, showToast, isReporting)
                            return@Button
                        }
                        scope.launch {
                            // On success the local record is marked first and the details are
                            // reloaded afterwards, so the refreshed card reflects the report.
                            if (ContactCardReportNumberResult(number, token)()) {
                                markNumberReported(db, userData)
                                loadContactDetails(db, context, number, userData, profileBitmap)
                                reportToast("Number reported")
                            } else {
                                reportToast("Failed to report number")
                            }
                            // Cleared after both outcomes, so the button can be used again after a
                            // success or a failure.
                            isReporting.value = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Default.Report, null)
                    // The button stays enabled while a report runs; the guard at the top of
                    // onClick blocks repeat taps.
                    Text(if (isReporting.value) "Reporting..." else "Report", modifier = Modifier.padding(start = 8.dp))
                }
            }
            AdBanner(AdIds.Banner.CONTACT_CARD)
        }
        // Drawn last in the Box, so the toast sits over the scrolling column at the bottom.
        if (showToast.value) {
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(32.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFF1A1A2E)
            ) {
                Text(toastMessage.value, color = Color.White, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
            }
        }
    }
}

/**
 * Round icon button with a caption; the label also serves as the icon's content description.
 */
@Composable
private fun CardAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onClick, modifier = Modifier.clip(CircleShape).background(Color(0xFFE3E9FF))) {
            Icon(icon, label, tint = Color(0xFF4A6CF7))
        }
        Text(label, fontSize = 12.sp, color = Color(0xFF4A4A6A))
    }
}
