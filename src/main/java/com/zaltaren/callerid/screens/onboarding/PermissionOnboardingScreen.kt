/*
 * Second onboarding step, reached from the privacy page, which lists the runtime permissions plus
 * the overlay setting as points. Its button asks for all runtime permissions in one system dialog.
 * When the dialog returns, whatever was granted, it opens the overlay setting if drawing over apps
 * is not yet allowed. It then marks onboarding done in OnboardingPrefs, which the splash reads,
 * and moves to sign-in with this page removed from the back stack. The permission list and the
 * overlay intent are also used by the profile's permissions page.
 */
package com.zaltaren.callerid.screens.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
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
    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so older
    // systems get four entries and newer ones five.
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
            // startActivity puts the settings on top while the navigation below still runs, so the
            // user comes back to sign-in.
            context.startActivity(overlayPermissionIntent(context))
        }
        context.getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ONBOARDING_DONE, true).apply()
        navController.navigate("SIGNIN") {
            popUpTo("permission_onboarding") { inclusive = true }
        }
    }

    // The overlay is not a runtime permission, so it appears only as a shown point and is left out
    // of the array passed to the launcher.
    val points = permissions.map { (_, label, purpose) -> label to purpose } +
        ("Display over other apps" to "Show the caller card during a call")
    OnboardingPage(Icons.Filled.Security, "Permissions", "SmartCaller needs these to identify callers", points, "Allow & Continue") {
        launcher.launch(permissions.map { it.first }.toTypedArray())
    }
}
