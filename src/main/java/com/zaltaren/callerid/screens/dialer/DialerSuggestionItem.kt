/*
 * Draws one row of the dialer's suggestion list and loads the contact photo off the main thread.
 * The photo state is keyed on the photo URI, so a row given a different URI starts with no photo
 * and loads again. Until a bitmap arrives, or when loading fails, the avatar falls back to an
 * initial for contacts or a call-direction icon for other entries. Taps are reported through two
 * separate callbacks, and the row keeps no state beyond the photo.
 */
package com.zaltaren.callerid.screens.dialer

import android.graphics.BitmapFactory
import android.provider.CallLog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One suggestion row: avatar (contact photo, initial, or the call type for call-log entries), name
 * and number; tapping the row fills the number, the call button on the right calls it.
 */
@Composable
fun DialerSuggestionItem(
    suggestion: DialerSuggestion,
    onSuggestionClick: () -> Unit,
    onCallClick: () -> Unit,
) {
    val context = LocalContext.current
    // Keying remember on the URI resets the photo to null as soon as the URI changes, before the
    // effect loads the new one.
    val photo = remember(suggestion.photoUri) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(suggestion.photoUri) {
        // A suggestion without a photo URI leaves the photo null and shows the fallback avatar.
        val uri = suggestion.photoUri ?: return@LaunchedEffect
        // Opening and decoding run on the IO dispatcher; the result is assigned once back in the
        // effect's coroutine.
        photo.value = withContext(Dispatchers.IO) {
            // An exception while opening or decoding, a null stream or an image that cannot be
            // decoded all end as null.
            runCatching {
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it)?.asImageBitmap()
                }
            }.getOrNull()
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onSuggestionClick)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The background falls back to a fixed tint when the suggestion has no colour of its own.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(suggestion.iconBgColor ?: Color(0xFFE8ECFE)),
            contentAlignment = Alignment.Center
        ) {
            val bitmap = photo.value
            // The order matters: a loaded photo wins over both the initial and the call icon.
            when {
                bitmap != null -> Image(
                    bitmap, null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // take(1) leaves an empty name as an empty string instead of throwing, so the
                // circle then shows no letter.
                suggestion.type == SuggestionType.CONTACT -> Text(
                    suggestion.name.take(1).uppercase(),
                    color = suggestion.iconColor ?: Color(0xFF4A6CF7),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                else -> {
                    // Any call type other than outgoing or missed, including incoming and unknown
                    // values, gets the received icon in green.
                    val (icon, tint) = when (suggestion.callType) {
                        CallLog.Calls.OUTGOING_TYPE -> Icons.AutoMirrored.Filled.CallMade to Color(0xFF4A6CF7)
                        CallLog.Calls.MISSED_TYPE -> Icons.AutoMirrored.Filled.CallMissed to Color(0xFFD32F2F)
                        else -> Icons.AutoMirrored.Filled.CallReceived to Color(0xFF34C759)
                    }
                    Icon(icon, null, modifier = Modifier.size(20.dp), tint = tint)
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the leftover width, keeping the call action at the right edge;
        // a long name is cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                suggestion.name,
                color = Color(0xFF1A1A2E),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(suggestion.number, color = Color(0xFF8E8E93), fontSize = 13.sp)
        }
        // This column has its own clickable, so a tap on it runs onCallClick and not the row's
        // onSuggestionClick.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onCallClick)
                .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            DialerScreenComposables.callIcon()
            DialerScreenComposables.callLabel()
        }
    }
}
