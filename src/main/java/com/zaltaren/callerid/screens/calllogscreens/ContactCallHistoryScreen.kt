/*
 * Shows the call history of one number and the actions for it. The screen reads the whole call log
 * on an IO thread, keeps only entries whose number equals the given one exactly, sorts them and
 * stores them in state. A header, a contact summary card and a banner are drawn above a lazy list
 * whose rows come from CallHistoryItemContent. Both call buttons go through placeCall, which
 * places the call directly or opens the dialer, depending on whether CALL_PHONE is granted.
 * CallHistoryItem maps a call's type to an icon and tint and shows its duration.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Voicemail
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.screens.calllogscreens.ComposableSingletonsContactCallHistoryScreen as HistoryLambdas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Calls the number straight away with CALL_PHONE, else opens the dialer with it. */
internal fun placeCall(context: Context, number: String) {
    // The permission is checked on every tap, so if it is revoked later, taps fall back to the
    // dialer; starting ACTION_CALL without CALL_PHONE would throw a SecurityException.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
        PackageManager.PERMISSION_GRANTED
    // The number goes into the URI as given, e.g. "tel:555 1234". ACTION_DIAL only prefills the
    // dialer, while ACTION_CALL starts the call at once.
    context.startActivity(Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:$number")))
}

/** Every call with one number, newest first, with the way to its contact card and to call it. */
@Composable
fun ContactCallHistoryScreen(navController: NavController, name: String, number: String) {
    val context = LocalContext.current
    // The list starts empty, so the "No calls" text shows on the first frames until the load
    // finishes, even when this number has calls.
    val calls = remember { mutableStateOf<List<CallLogItem>>(emptyList()) }
    // Keyed on number only: a new number reruns the load, a new name does not, and leaving the
    // screen cancels a load still in progress.
    LaunchedEffect(number) {
        // Only the log read runs on IO; the filter and sort run back on the effect's own context.
        // The match is plain string equality, so "+15550100" and "5550100" count as different
        // numbers.
        calls.value = withContext(Dispatchers.IO) { loadCallLogs(context) }
            .filter { it.number == number }
            .sortedWith(CallTimeDescendingComparator())
    }
    // Read once per composition, so the empty check, the item content and the list keys all see
    // the same list.
    val items = calls.value
    val onCallClick: (String) -> Unit = { placeCall(context, it) }
    val itemContent = CallHistoryItemContent(items, onCallClick)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF9FAFB))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { navController.popBackStack() }, content = HistoryLambdas.backIcon)
            Text("Call History", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF1F2937))
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Color(0xFFDBEAFE), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // An initial such as "alice" gives "A"; an empty name gives "#".
                    Text(name.firstOrNull()?.uppercase() ?: "#", color = Color(0xFF2563EB), fontWeight = FontWeight.Bold)
                }
                // Only an empty name falls back to the number; a blank name of spaces is shown as
                // it is.
                Text(name.ifEmpty { number }, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Text(number, color = Color(0xFF4B5563))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 12.dp)) {
                    OutlinedButton(onClick = { navController.navigate(Routes.createContactCardRoute(name, number)) }) {
                        HistoryLambdas.contactDetailsLabel()
                    }
                    Button(onClick = { onCallClick(number) }) {
                        HistoryLambdas.callIcon()
                        Spacer(Modifier.width(6.dp))
                        HistoryLambdas.callNumberLabel()
                    }
                }
            }
        }
        HistoryLambdas.bannerAd()
        // This sits above the list, and the LazyColumn is still composed with zero items.
        if (items.isEmpty()) {
            Text("No calls with this number", Modifier.padding(16.dp), color = Color(0xFF4B5563))
        }
        LazyColumn(Modifier.padding(horizontal = 12.dp)) {
            // Lazy lists need unique keys, and the index suffix keeps two calls with the same
            // callTime apart, e.g. "1000_0" and "1000_1". Because the index is part of the key, a
            // reload that shifts positions gives rows new keys.
            items(
                count = items.size,
                key = CallHistoryKeyLambda({ index, call -> "${call.callTime}_$index" }, items),
                contentType = CallHistoryContentTypeLambda(items)
            ) { index -> itemContent(this, index) }
        }
    }
}

/** One call of the history: its type, time and duration. */
@Composable
fun CallHistoryItem(call: CallLogItem, onClick: () -> Unit) {
    // Any type outside the four named ones, including unknown values, gets the block icon in red.
    val (icon, tint) = when (call.callType) {
        CallLogItem.INCOMING_TYPE -> Icons.AutoMirrored.Filled.CallReceived to Color(0xFF16A34A)
        CallLogItem.OUTGOING_TYPE -> Icons.AutoMirrored.Filled.CallMade to Color(0xFF2563EB)
        CallLogItem.MISSED_TYPE -> Icons.AutoMirrored.Filled.CallMissed to Color(0xFFDC2626)
        CallLogItem.VOICEMAIL_TYPE -> Icons.Default.Voicemail to Color(0xFF4B5563)
        else -> Icons.Default.Block to Color(0xFFDC2626)
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // No content description, so screen readers rely on the type label next to the icon.
            Icon(icon, contentDescription = null, tint = tint)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(callTypeLabel(call.callType), fontWeight = FontWeight.Medium, color = Color(0xFF1F2937))
                Text(formatCallTime(call.callTime), fontSize = 12.sp, color = Color(0xFF6B7280))
            }
            // Zero or negative durations show nothing. The value is split as seconds: 125 gives
            // "2m 5s".
            if (call.callDuration > 0) {
                Text("${call.callDuration / 60}m ${call.callDuration % 60}s", fontSize = 12.sp, color = Color(0xFF6B7280))
            }
        }
    }
}
