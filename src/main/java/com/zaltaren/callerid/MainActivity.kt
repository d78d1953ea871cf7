package com.zaltaren.callerid

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zaltaren.callerid.navigation.NavGraph

class MainActivity : ComponentActivity() {
    private var navController: NavHostController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val nav = rememberNavController()
            navController = nav
            NavGraph(nav)
            LaunchedEffect(nav) { openRoute(intent) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openRoute(intent)
    }

    // The overlay's "View profile" sends the contact card route in this extra.
    private fun openRoute(intent: Intent?) {
        val route = intent?.getStringExtra("navigation_route") ?: return
        navController?.navigate(route)
        intent.removeExtra("navigation_route")
    }
}
