/*
 * Hosts the app's whole Compose UI: a navigation graph under an optional bar that asks for the
 * overlay permission or restarts the caller overlay service. The NavHostController is created
 * inside composition and kept in a field, so routes that arrive in intents can be opened from both
 * the first composition and onNewIntent. onResume re-reads the overlay permission, and Compose
 * shows or hides the bar from that state. The ad manager is set up in onCreate before any content
 * is composed, and an app-open ad is offered on every onStart.
 */
package com.zaltaren.callerid

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zaltaren.callerid.navigation.NavGraph
import com.zaltaren.callerid.overlay.CallerOverlayService
import com.zaltaren.callerid.overlay.ComposableSingletonsMainActivity
import com.zaltaren.callerid.screens.ads.AdIds
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.screens.onboarding.overlayPermissionIntent

class MainActivity : ComponentActivity() {
    /**
     * Null until setContent first composes; openRoute calls through it with ?. and does nothing
     * while it is null.
     */
    private var navController: NavHostController? = null
    // Re-read on every resume, so the bar goes once the user allows the overlay in settings.
    private var overlayGranted by mutableStateOf(true)

    /**
     * overlayGranted starts as true, so the permission bar stays hidden until the first onResume
     * reads the real setting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.initialize(this)
        setContent {
            val nav = rememberNavController()
            // Kept so that onNewIntent, which runs outside composition, can navigate with the same
            // controller that the NavGraph uses.
            navController = nav
            Column(Modifier.fillMaxSize()) {
                // Without the overlay permission the caller card cannot be drawn.
                if (!overlayGranted) {
                    // The two buttons share the row equally through weight(1f).
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Button(
                            onClick = { startActivity(overlayPermissionIntent(this@MainActivity)) },
                            modifier = Modifier.weight(1f),
                            content = ComposableSingletonsMainActivity.grantOverlayPermissionLabel
                        )
                        // Restarting the service here does not grant the permission, so the bar
                        // stays up until a later resume finds it granted.
                        Button(
                            onClick = { restartOverlayService() },
                            modifier = Modifier.weight(1f),
                            content = ComposableSingletonsMainActivity.restartOverlayServiceLabel
                        )
                    }
                }
                // weight(1f) gives the graph whatever height the bar leaves, so the bar pushes the
                // content down instead of covering it.
                Box(Modifier.weight(1f)) { NavGraph(nav) }
            }
            // Keyed on nav, so the launching intent's route is opened once the controller exists,
            // and not again on recomposition.
            LaunchedEffect(nav) { openRoute(intent) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including each return from the background, not only on the first
        // launch.
        AdManager.showAppOpenAdEveryNThTime(this, AdIds.AppOpen.MAIN_APP_OPEN)
    }

    override fun onResume() {
        super.onResume()
        // The user grants the permission in system settings, so coming back to the app is the
        // point where the value can change.
        overlayGranted = Settings.canDrawOverlays(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent)
        openRoute(intent)
    }

    // The overlay's "View profile" sends the contact card route in this extra.
    private fun openRoute(intent: Intent?) {
        val route = intent?.getStringExtra("navigation_route") ?: return
        navController?.navigate(route)
        // Removing the extra stops a later call with this same intent from opening the route
        // again.
        intent.removeExtra("navigation_route")
    }

    private fun restartOverlayService() {
        val service = Intent(this, CallerOverlayService::class.java)
        stopService(service)
        // The stop and start recreate the service. On Android 8 and later this goes through
        // startForegroundService, so the service must call startForeground soon after it starts.
        ContextCompat.startForegroundService(this, service)
    }
}
