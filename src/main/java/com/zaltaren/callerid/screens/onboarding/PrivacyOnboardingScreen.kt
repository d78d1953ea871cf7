/*
 * Privacy step of onboarding, plus the layout that both onboarding pages share. privacyPoints
 * lists what is read and what is sent, and the profile's privacy page reuses the same list.
 * Agreeing goes to the permission step and pops this page inclusively, so back from there does not
 * return here. OnboardingPage draws a centred, scrolling column: a round icon badge, a title and
 * subtitle, a heading-and-text block for each point, then a full-width button that calls
 * onContinue.
 */
package com.zaltaren.callerid.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

/**
 * What the app reads on the phone and what it sends to the caller-ID server.
 */
val privacyPoints = listOf(
    "Call log" to "Read to list your calls and to identify the numbers in them.",
    "Contacts" to "Read to show your contacts' names and photos; their numbers and names are uploaded to improve caller identification.",
    "Phone state" to "Read during a call to show who is calling.",
    "Numbers you look up" to "Sent to the caller-ID server together with your account token to find the caller's name.",
    "Spam reports" to "Numbers you report are sent to the server so that others are warned.",
    "Your account" to "Name, email and phone are kept on this device and sent to the server when you sign up or sign in."
)

@Composable
fun PrivacyOnboardingScreen(navController: NavHostController) {
    OnboardingPage(Icons.Filled.Shield, "Your privacy", "What SmartCaller reads and what it sends", privacyPoints, "Agree & Continue") {
        navController.navigate("permission_onboarding") {
            popUpTo("privacy_onboarding") { inclusive = true }
        }
    }
}

/**
 * The frame both onboarding pages share: icon, title, subtitle, the points and a button to go on.
 */
@Composable
internal fun OnboardingPage(
    icon: ImageVector,
    title: String,
    subtitle: String,
    points: List<Pair<String, String>>,
    buttonText: String,
    onContinue: () -> Unit
) {
    // Scaffold's innerPadding is applied before the scroll, and the 28/32 dp padding after it.
    // That inner padding therefore scrolls with the content instead of framing the viewport.
    Scaffold(containerColor = Color(0xFFF8F9FC)) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Clipping to a circle before drawing the background makes the blue fill a 64 dp disc
            // rather than a square.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF007AFF)),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description, so accessibility services skip it; the
                // title below carries the meaning.
                Icon(icon, null, Modifier.size(28.dp), Color.White)
            }
            Spacer(Modifier.height(14.dp))
            Text(title, color = Color(0xFF1C1C1E), fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(
                subtitle,
                color = Color(0xFF6C6C70),
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 6.dp, bottom = 24.dp)
            )
            // Each pair is destructured into a heading and its text. An empty list leaves only the
            // badge, the titles and the button.
            points.forEach { (pointTitle, text) ->
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
                    Text(pointTitle, color = Color(0xFF1C1C1E), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(text, color = Color(0xFF6C6C70), fontSize = 13.sp)
                }
            }
            // The button sits inside the scrolling column after the points, so on a long list it
            // is reached by scrolling rather than pinned to the bottom.
            Button(
                onClick = onContinue,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .height(56.dp),
                shape = RoundedCornerShape(40.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF007AFF), contentColor = Color.White)
            ) {
                Text(buttonText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
