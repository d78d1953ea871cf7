/*
 * Shows the same privacy points as onboarding, so the two stay in step, followed by a fixed
 * paragraph about turning permissions off.
 */
package com.zaltaren.callerid.screens.profilescreens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltaren.callerid.screens.onboarding.privacyPoints

@Composable
fun PrivacyScreen(navController: NavController) {
    SettingsPage(navController, "Privacy") {
        privacyPoints.forEach { (heading, text) -> PageParagraph(heading, text) }
        PageParagraph(
            "Your choices",
            "You can turn off any permission under App permissions; the features that need it stop working until you allow it again."
        )
    }
}
