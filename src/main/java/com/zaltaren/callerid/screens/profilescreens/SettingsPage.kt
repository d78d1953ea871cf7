/*
 * Frame and text styles shared by the profile and premium pages. SettingsPage places a white top
 * bar, whose back arrow pops the navigation back stack, above a scrolling column. That column runs
 * the caller's content in ColumnScope. PageParagraph is the heading-and-text block those pages
 * stack. The colours are internal, so only this module sees them.
 */
package com.zaltaren.callerid.screens.profilescreens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

internal val PageTextPrimary = Color(0xFF152033)
internal val PageTextSecondary = Color(0xFF6E7A8C)
internal val PageBlue = Color(0xFF2677ED)

/**
 * The settings pages' frame: a top bar with back and a title, then the page's scrolling content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsPage(navController: NavController, title: String, content: @Composable ColumnScope.() -> Unit) {
    // Padding order: Scaffold's padding keeps the content below the top bar, the scroll comes
    // next, and the 20 dp padding after it scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The "Back" description is what screen readers announce for this
                        // icon-only button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = Color.White
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            content = content
        )
    }
}

/**
 * A bold heading over a paragraph.
 */
@Composable
fun PageParagraph(heading: String, text: String) {
    // The 18 dp bottom padding is the only gap between consecutive paragraphs, since the pages
    // stack them without spacers.
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 18.dp)) {
        Text(heading, color = PageTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(text, color = PageTextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}
