/*
 * Lists each runtime permission from the onboarding list plus the overlay setting, showing whether
 * each is granted. Rows that are not granted get a Grant button. Runtime permissions are requested
 * one at a time through the system dialog, while the overlay button opens its settings page. A
 * counter bumped on every resume and after each dialog result keys the list. Compose cannot
 * observe grant states, so this re-reads them after the user returns.
 */
package com.zaltaren.callerid.screens.profilescreens

import android.content.pm.PackageManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavController
import com.zaltaren.callerid.screens.onboarding.appRuntimePermissions
import com.zaltaren.callerid.screens.onboarding.overlayPermissionIntent

@Composable
fun PermissionsScreen(navController: NavController) {
    val context = LocalContext.current
    // remember keeps one list for the screen's lifetime; the SDK check inside cannot change while
    // the app runs.
    val permissions = remember { appRuntimePermissions() }
    // Bumped on every resume (back from the settings) and after each request, to re-read the states.
    var refresh by remember { mutableIntStateOf(0) }
    // The effect also runs on the first resume, so the counter is already 1 when the screen shows.
    // onPauseOrDispose is required by the API and has nothing to undo here.
    LifecycleResumeEffect(Unit) {
        refresh++
        onPauseOrDispose { }
    }
    // The Boolean result is ignored, because the refresh re-checks the permission itself, which
    // covers a denial too.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { refresh++ }

    SettingsPage(navController, "App permissions") {
        // key(refresh) drops the rows' composition whenever the counter changes, so every check
        // below runs again.
        key(refresh) {
            permissions.forEach { (permission, label, purpose) ->
                val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                PermissionRow(label, purpose, granted) { launcher.launch(permission) }
            }
            PermissionRow("Display over other apps", "Show the caller card during a call", Settings.canDrawOverlays(context)) {
                context.startActivity(overlayPermissionIntent(context))
            }
        }
    }
}

@Composable
private fun PermissionRow(label: String, purpose: String, granted: Boolean, onGrant: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = PageTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(purpose, color = PageTextSecondary, fontSize = 11.sp)
            Text(
                if (granted) "Granted" else "Not granted",
                color = if (granted) Color(0xFF2E9E5B) else Color(0xFFDC5A63),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Granted rows have no button and show only the green status.
        if (!granted) {
            Button(
                onClick = onGrant,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PageBlue)
            ) {
                Text("Grant")
            }
        }
    }
    HorizontalDivider(thickness = 1.dp, color = Color(0xFFE8EDF3))
}
