/*
 * Shows fixed help answers as heading-and-paragraph blocks in the settings frame. The texts point
 * the user to the App permissions page and describe credits, one per server lookup. Only the back
 * arrow is interactive.
 */
package com.zaltaren.callerid.screens.profilescreens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun HelpScreen(navController: NavController) {
    SettingsPage(navController, "Help & support") {
        PageParagraph(
            "How does caller ID work?",
            "When a call comes in, SmartCaller looks the number up in your contacts and on the caller-ID server and shows who is calling over your screen."
        )
        PageParagraph(
            "The caller card does not appear",
            "Allow the phone permissions and \"Display over other apps\" under Profile > App permissions."
        )
        PageParagraph(
            "What are credits?",
            "Each number lookup on the server uses one credit. Watch a rewarded ad to get more."
        )
        PageParagraph(
            "How do I report spam?",
            "Open the number's card and report it as spam."
        )
    }
}
