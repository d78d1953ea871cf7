/*
 * Renders a fixed empty state inside the settings frame: a centred block icon, a heading and a
 * hint. It reads no data.
 */
package com.zaltaren.callerid.screens.profilescreens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The app keeps no list of blocked numbers yet, so this page shows its empty state.
 */
@Composable
fun BlockedNumbersScreen(navController: NavController) {
    SettingsPage(navController, "Blocked numbers") {
        // The 60 dp spacer moves the empty state down from the top bar, because the frame's column
        // starts its content at the top.
        Spacer(Modifier.height(60.dp))
        // align is available because the content lambda runs in the frame's ColumnScope. The texts
        // centre themselves differently, by filling the width and centring their text.
        Icon(
            Icons.Filled.Block, null,
            Modifier.size(48.dp).align(Alignment.CenterHorizontally),
            PageTextSecondary
        )
        Text(
            "No blocked numbers",
            modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            color = PageTextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            "Numbers you block will appear here.",
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            color = PageTextSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}
