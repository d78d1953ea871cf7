/*
 * Renders a settings screen with three caller-identification switches whose values persist in the
 * "UserProfile" shared preferences. CallerIdScreen reads each flag once into Compose state and
 * passes it down to OptionRow. Each row's callback updates that state, which redraws the switch,
 * and writes the same key back. OptionRow makes the whole row toggleable and keeps its Switch
 * display-only, so a tap anywhere on the row goes through one callback. Both composables share the
 * file-private colour constants below.
 */
package com.zaltaren.callerid.screens.profilescreens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * File-private palette shared by the screen and every OptionRow.
 */
private val Blue600 = Color(0xFF2677ED)
private val Blue50 = Color(0xFFF5F9FF)
private val ScreenBackground = Color(0xFFF6F8FB)
private val SurfaceColor = Color.White
private val TextPrimary = Color(0xFF152033)
private val TextSecondary = Color(0xFF6E7A8C)
private val TextMuted = Color(0xFF99A3B2)
private val BorderColor = Color(0xFFE8EDF3)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallerIdScreen(navController: NavController) {
    val context = LocalContext.current
    // Wrapped in remember so the preferences lookup runs once while this screen stays composed,
    // not on every recomposition.
    val prefs = remember { context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE) }

    // The stored value is read only on first composition and defaults to true when the key is
    // absent. Later writes to these preferences from elsewhere are not picked up while the screen
    // stays composed.
    var callerIdEnabled by remember {
        mutableStateOf(prefs.getBoolean("caller_id", true))
    }
    var spamWarningsEnabled by remember {
        mutableStateOf(prefs.getBoolean("spam_warnings", true))
    }
    // Unlike the other two flags, this one defaults to false when nothing has been saved.
    var showAfterCall by remember {
        mutableStateOf(prefs.getBoolean("show_after_call", false))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Outlined.Call, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SurfaceColor
                )
            )
        },
        containerColor = SurfaceColor
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header is centred horizontally with fillMaxWidth, while the outer column keeps
            // its children start-aligned.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A 70dp rounded tile behind the icon. The icon's null contentDescription marks it
                // as decorative for accessibility services.
                Box(
                    modifier = Modifier
                        .size(70.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Blue50),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Call,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Blue600
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                Text(
                    text = "Caller identification",
                    color = TextPrimary,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Choose how SmartCaller identifies incoming calls.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = TextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Clip comes before background so the fill follows the 19dp rounded corners. The
            // border uses the same shape so its outline matches the clip.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(19.dp))
                    .background(SurfaceColor)
                    .border(1.dp, BorderColor, RoundedCornerShape(19.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OptionRow(
                    title = "Caller identification",
                    sub = "Identify unknown callers automatically",
                    checked = callerIdEnabled
                ) {
                    // Updating state first makes the switch recompose at once. apply() changes the
                    // in-memory preferences immediately and writes to disk in the background. The
                    // key must match the one read when the state was created.
                    callerIdEnabled = it
                    prefs.edit().putBoolean("caller_id", it).apply()
                }

                OptionRow(
                    title = "Spam warnings",
                    sub = "Warn when suspicious numbers call",
                    checked = spamWarningsEnabled
                ) {
                    spamWarningsEnabled = it
                    prefs.edit().putBoolean("spam_warnings", it).apply()
                }

                // isLast suppresses the trailing divider, so no line sits directly above the
                // card's bottom border.
                OptionRow(
                    title = "Show after call",
                    sub = "Display caller information after calls",
                    checked = showAfterCall,
                    isLast = true
                ) {
                    showAfterCall = it
                    prefs.edit().putBoolean("show_after_call", it).apply()
                }
            }
        }
    }
}

/**
 * One switch row; the whole row toggles. A divider follows every row except the last.
 */
@Composable
fun OptionRow(
    title: String,
    sub: String,
    checked: Boolean,
    isLast: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    // toggleable gives the row click handling and Switch semantics, and it passes the negated
    // value to the callback. For example, with checked true, a tap calls onCheckedChange(false).
    // Padding is applied after toggleable, so the padded area is also clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all leftover width, so the Switch keeps its natural
        // size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(sub, color = TextMuted, fontSize = 11.sp)
        }
        // With a null onCheckedChange the Switch only displays state and does not handle input.
        // Taps fall through to the row's toggleable, so each tap is handled once.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = Blue600)
        )
    }
    // The divider is inset 16dp at the start so it lines up with the row text rather than the card
    // edge.
    if (!isLast) {
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp), thickness = 1.dp, color = BorderColor)
    }
}
