/*
 * Shows the user's plan and a fixed list of Premium features inside the shared settings frame. The
 * plan text is read once from AuthPrefs under profile_status and falls back to "Free account" when
 * the key is absent. Because the value sits in remember, a later change to the preference shows
 * only when this screen is composed anew.
 */
package com.zaltaren.callerid.screens.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltaren.callerid.screens.profilescreens.PageParagraph
import com.zaltaren.callerid.screens.profilescreens.PageTextPrimary
import com.zaltaren.callerid.screens.profilescreens.PageTextSecondary
import com.zaltaren.callerid.screens.profilescreens.SettingsPage

/**
 * The purple accents belong to this page only; the text colours come from the settings frame's
 * shared values.
 */
private val Purple = Color(0xFF7765D8)
private val PurpleSoft = Color(0xFFF4F0FF)

/**
 * Each pair is a feature title and its description, drawn below as a paragraph with a check icon.
 */
private val premiumFeatures = listOf(
    "No ads" to "Calls, contacts and the caller card without banners or full-screen ads.",
    "Unlimited lookups" to "Look numbers up on the server without counting credits.",
    "Advanced spam protection" to "Spam warnings from the latest community reports."
)

@Composable
fun PremiumScreen(navController: NavController) {
    val context = LocalContext.current
    // Same store and key as the status line on the profile card.
    val status = remember {
        // The elvis covers getString's nullable return type, so status is always a String.
        context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
            .getString("profile_status", "Free account") ?: "Free account"
    }

    SettingsPage(navController, "SmartCaller Premium") {
        // Plan card: clipping comes before the background so the soft purple fills the 19 dp
        // rounded shape, and the padding after it keeps the content inside that colour.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(19.dp))
                .background(PurpleSoft)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(Purple),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Star, null, Modifier.size(20.dp), Color.White)
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Your plan", color = PageTextSecondary, fontSize = 11.sp)
                Text(status, color = PageTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(24.dp))
        Text("What Premium offers", color = Purple, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 12.dp))
        premiumFeatures.forEach { (title, text) ->
            Row(verticalAlignment = Alignment.Top) {
                // Because the row aligns to the top, the 2 dp top padding inside the 18 dp box
                // moves the icon down toward the title's first line.
                Icon(Icons.Filled.CheckCircle, null, Modifier.size(18.dp).padding(top = 2.dp), Purple)
                Spacer(Modifier.width(10.dp))
                // PageParagraph fills the rest of the row and adds 18 dp below itself, which is
                // what spaces the feature rows apart.
                PageParagraph(title, text)
            }
        }
    }
}
