/*
 * Exercises MainActivity's start-up under Robolectric: which screen opens for a route extra, a new
 * intent or a first run, how onboarding requests permissions and records that it is done, and how
 * the bottom bar switches and highlights its tabs. State is set in the OnboardingPrefs and
 * AuthPrefs files before launch. Results are read back from the activities and services the shadow
 * application recorded as started, from the requested permissions and from the semantics tree. The
 * tab helpers locate a label by its text and its clickable parent, and read its colour from the
 * text layout Compose reports.
 */
package com.zaltaren.callerid.auth

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.overlay.CallerOverlayService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** MainActivity, the splash's choice, onboarding and the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun launch(route: String? = null) = ActivityScenario.launch<MainActivity>(
        Intent(app, MainActivity::class.java).apply { route?.let { putExtra("navigation_route", it) } }
    )

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun mainActivityOpensRoutesStartsAdsAndOffersOverlayButtons() {
        val scenario = launch("FORGOTPASSWORD")
        waitFor("Forgot Password")
        val counter = app.getSharedPreferences("app_open_ad_preferences", Context.MODE_PRIVATE)
        // One launch has been counted toward the app-open ad.
        assertEquals(1, counter.getInt("app_open_counter", 0))

        // A new intent delivered to the running activity must switch to its route without a
        // relaunch.
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(
                it, Intent(app, MainActivity::class.java).putExtra("navigation_route", "SIGNUP")
            )
        }
        waitFor("Create Account")

        compose.onNodeWithText("Grant Overlay Permission").performClick()
        // Each button's effect is read from the next activity or service that the shadow
        // application recorded as started.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("Restart Overlay Service").performClick()
        assertEquals(CallerOverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun firstRunGoesThroughPrivacyAndPermissionOnboardingToSignIn() {
        val scenario = launch()
        waitFor("Your privacy")
        compose.onNodeWithText("Agree & Continue").performScrollTo().performClick()
        waitFor("Allow & Continue")
        compose.onNodeWithText("Allow & Continue").performScrollTo().performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(
                listOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS),
                request.requestedPermissions.toList()
            )
            // Every permission is denied, yet the flow still moves on to sign-in, opens the
            // overlay settings and records onboarding as done.
            val results = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        }
        waitFor("Welcome Back")
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertTrue(app.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE).getBoolean("onboarding_done", false))
    }

    @Test
    fun splashOpensSignInOnceOnboardedAndCallLogOnceSignedIn() {
        ShadowSettings.setCanDrawOverlays(true)
        app.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_done", true).commit()
        val first = launch()
        waitFor("Welcome Back")
        // Back from sign-in passes the splash below it and leaves the app.
        var finishing = false
        first.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // isFinishing is read inside the poll because finishing may only be set after the back
        // press has passed through the splash.
        compose.waitUntil(5_000) { first.onActivity { finishing = it.isFinishing }; finishing }

        // With loggedIn set to true, a second launch skips sign-in and lands on the call log.
        app.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("loggedIn", true).commit()
        launch()
        waitFor("Calls")
    }

    /**
     * A node must be clickable and carry both the description and the text, so other text with the
     * same words does not match.
     */
    private fun tab(label: String) = hasClickAction() and hasContentDescription(label) and hasText(label)

    // The bar's label: the text whose parent is the clickable tab.
    private fun labelColor(label: String): Color {
        // single fails if no label, or more than one, sits under a clickable parent.
        val node = compose.onAllNodes(hasText(label), useUnmergedTree = true).fetchSemanticsNodes()
            .single { it.parent?.config?.contains(SemanticsActions.OnClick) == true }
        val layout = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the label's layout; the colour in its style is
        // the one the label is drawn with.
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
        return layout.first().layoutInput.style.color
    }

    @Test
    fun bottomBarMovesBetweenTabsAndHighlightsTheCurrentOne() {
        ShadowSettings.setCanDrawOverlays(true)
        launch("PROFILESCREEN")
        waitFor("YOUR ACCOUNT")
        // The highlight colour expected for the current tab.
        val blue = Color(0xFF007AFF)
        assertEquals(blue, labelColor("Profile"))
        compose.onNode(tab("Search")).performClick()
        // Polled because the highlight only changes after navigation and recomposition.
        compose.waitUntil(10_000) { labelColor("Search") == blue }
        assertTrue(labelColor("Profile") != blue)
        compose.onNode(tab("Profile")).performClick()
        waitFor("YOUR ACCOUNT")
        assertEquals(blue, labelColor("Profile"))
    }

    @Test
    fun backFromAnyTabReturnsToTheCallLogAndThenLeaves() {
        ShadowSettings.setCanDrawOverlays(true)
        app.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        app.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", true).commit()
        val scenario = launch()
        waitFor("Contacts")
        val blue = Color(0xFF007AFF)
        // For a signed-in, onboarded user, the call log is the starting tab.
        compose.waitUntil(10_000) { labelColor("Calls") == blue }
        for (label in listOf("Contacts", "Search", "Profile")) {
            compose.onNode(tab(label)).performClick()
            compose.waitUntil(10_000) { labelColor(label) == blue }
        }
        // The first back press returns to Calls from whichever tab was open; the second, made on
        // Calls, must finish the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { labelColor("Calls") == blue }
        var finishing = false
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }
}
