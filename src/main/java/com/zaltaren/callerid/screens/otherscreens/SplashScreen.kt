/*
 * Shows a branded loading view for one second, then picks the first screen from two
 * shared-preference flags. The AuthPrefs loggedIn flag leads to the call log. Otherwise the
 * onboarding flag chooses between privacy onboarding and sign-in. A saveable routed flag records
 * that the splash has already navigated, so when the effect runs again the activity finishes
 * instead of routing a second time. Only the call-log route removes the splash from the back
 * stack.
 */
package com.zaltaren.callerid.screens.otherscreens

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.zaltaren.callerid.screens.onboarding.KEY_ONBOARDING_DONE
import com.zaltaren.callerid.screens.onboarding.ONBOARDING_PREFS
import kotlinx.coroutines.delay

/**
 * Signed in (the "loggedIn" flag sharedpref writes) opens the call log; otherwise onboarding until
 * it is recorded as done, then sign-in.
 */
@Composable
fun SplashScreen(navController: NavHostController) {
    val context = LocalContext.current
    // rememberSaveable keeps the flag across configuration changes and while SPLASH waits on the
    // back stack, which is what makes the finish check in the effect work.
    var routed by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // Back to the splash from onboarding or sign-in leaves the app.
        if (routed) {
            (context as Activity).finish()
            return@LaunchedEffect
        }
        // The route check after this wait sees any navigation that happened during the second and
        // then leaves it in place.
        delay(1000)
        // A route opened meanwhile (the "navigation_route" extra) wins over the splash's choice.
        if (navController.currentDestination?.route != "SPLASH") return@LaunchedEffect
        val loggedIn = context.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
            .getBoolean("loggedIn", false)
        val onboardingDone = context.getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ONBOARDING_DONE, false)
        // Example: loggedIn false and onboarding_done true gives SIGNIN. loggedIn true gives
        // CALLLOG whatever the onboarding flag holds.
        val next = when {
            loggedIn -> "CALLLOG"
            !onboardingDone -> "privacy_onboarding"
            else -> "SIGNIN"
        }
        // Set before navigating, so the saved value is already true when SPLASH becomes current
        // again.
        routed = true
        // SPLASH stays below onboarding and sign-in, where sign-in's popUpTo("SPLASH") clears it.
        navController.navigate(next) {
            // With SPLASH popped for CALLLOG, back from the call log leaves the app without
            // passing through the splash.
            if (loggedIn) popUpTo("SPLASH") { inclusive = true }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F9FC)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(Color(0xFF007AFF)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.Phone, null, Modifier.size(36.dp), Color.White)
        }
        Spacer(Modifier.height(16.dp))
        Text("SmartCaller", color = Color(0xFF1C1C1E), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Know who's calling", color = Color(0xFF6C6C70), fontSize = 15.sp)
        Spacer(Modifier.height(28.dp))
        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Color(0xFF007AFF), strokeWidth = 3.dp)
    }
}
