package com.zaltaren.callerid.screens.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.icons.filled.Security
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

const val ONBOARDING_PREFS = "OnboardingPrefs"
const val KEY_ONBOARDING_DONE = "onboarding_done"

/**
 * The runtime permissions the app checks, each with its label and what it is for.
 */
fun appRuntimePermissions(): List<Triple<String, String, String>> = buildList {
    add(Triple(Manifest.permission.READ_CALL_LOG, "Call log", "List your calls and identify their numbers"))
    add(Triple(Manifest.permission.READ_CONTACTS, "Contacts", "Show names and photos of your contacts"))
    add(Triple(Manifest.permission.READ_PHONE_STATE, "Phone state", "Detect incoming and outgoing calls"))
    add(Triple(Manifest.permission.CALL_PHONE, "Phone calls", "Call a number straight from the app"))
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        add(Triple(Manifest.permission.POST_NOTIFICATIONS, "Notifications", "Show the caller ID service notification"))
    }
}

/**
 * Opens the system setting where the user allows drawing over other apps (the caller card).
 */
fun overlayPermissionIntent(context: Context): Intent =
    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))

@Composable
fun PermissionOnboardingScreen(navController: NavHostController) {
    val context = LocalContext.current
    val permissions = appRuntimePermissions()

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // Denied permissions are asked for again where they are needed, so onboarding goes on.
        if (!Settings.canDrawOverlays(context)) {
            context.startActivity(overlayPermissionIntent(context))
        }
        context.getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ONBOARDING_DONE, true).apply()
        navController.navigate("SIGNIN") {
            popUpTo("permission_onboarding") { inclusive = true }
        }
    }

    Scaffold(containerColor = Color(0xFFF8F9FC)) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF007AFF)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Security, null, Modifier.size(28.dp), Color.White)
            }
            Spacer(Modifier.height(14.dp))
            Text("Permissions", color = Color(0xFF1C1C1E), fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text(
                "SmartCaller needs these to identify callers",
                color = Color(0xFF6C6C70),
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 6.dp, bottom = 24.dp)
            )
            permissions.forEach { (_, label, purpose) ->
                PermissionPoint(label, purpose)
            }
            PermissionPoint("Display over other apps", "Show the caller card during a call")
            Button(
                onClick = { launcher.launch(permissions.map { it.first }.toTypedArray()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .height(56.dp),
                shape = RoundedCornerShape(40.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF007AFF), contentColor = Color.White)
            ) {
                Text("Allow & Continue", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun PermissionPoint(label: String, purpose: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
        Text(label, color = Color(0xFF1C1C1E), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(purpose, color = Color(0xFF6C6C70), fontSize = 13.sp)
    }
}
