/*
 * Checks the dialer in two ways: through MainActivity's UI, and through loadAllSuggestions called
 * directly. setUp installs the device stubs and grants contacts and call log reading. CALL_PHONE
 * is left out, so the UI test can go through the permission request and then grant it by hand. The
 * UI test types keys, checks the number field and the suggestions, and reads the intents the
 * activity starts. The rule test collects the suggestion list that loadAllSuggestions hands to its
 * callback, with and without read permission.
 */
package com.zaltaren.callerid.lookup

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.screens.dialer.SuggestionType
import com.zaltaren.callerid.screens.dialer.loadAllSuggestions
import com.zaltaren.callerid.stubs.DeviceStubs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The dialer through NavGraph, and the suggestion rules, on the seeded device stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen leaves room above the dialpad
class DialerScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        DeviceStubs.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)
    }

    /**
     * Taps each key by its label, in the order given.
     */
    private fun keys(vararg labels: String) = labels.forEach { compose.onNodeWithText(it).performClick() }

    /**
     * The number field is the node that defines EditableText; the lookup fails if none or more
     * than one does.
     */
    private val number get() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText))

    @Test
    fun dialpadSuggestsCallsAndHides() {
        val scenario = ActivityScenario.launch<MainActivity>(
            Intent(app, MainActivity::class.java).putExtra("navigation_route", "DIALERSCREEN")
        )
        // Alice Moss appearing shows the suggestions have loaded before any key is pressed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alice Moss")).fetchSemanticsNodes().isNotEmpty() }

        keys("1", "2", "3")
        number.assert(hasText("123"))
        // None of the contact or call numbers holds "123".
        compose.onNodeWithText("No matching contacts or calls").assertExists()

        // A tap outside the dialpad hides it; the dialpad button brings it back.
        compose.onNodeWithText("No matching contacts or calls").performClick()
        // The "5" key is gone, so the dialpad is hidden.
        compose.onNodeWithText("5").assertDoesNotExist()
        compose.onNodeWithContentDescription("Show Dialpad").performClick()

        // Delete removes the last digit and the suggestions follow: only 5550100212 holds "12".
        compose.onNodeWithContentDescription("Delete").performClick()
        number.assert(hasText("12"))
        compose.onNodeWithText("Alice Moss").assertDoesNotExist()
        // Picking the suggestion fills the field with Ben Carter's number that matched "12".
        compose.onNodeWithText("Ben Carter").performClick()
        number.assert(hasText("5550100212"))

        // Without the call permission it is asked for and the dialer opens; once granted, it calls.
        compose.onNodeWithContentDescription("Dial").performClick()
        // The started intent and the permission request are recorded on the activity's shadow, so
        // they are read inside onActivity.
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, started.action)
            assertEquals(Uri.parse("tel:5550100212"), started.data)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
            // Robolectric does not answer permission requests by itself, so the test grants the
            // permission and then delivers the result with the request's own code.
            shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
            @Suppress("DEPRECATION")
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
        }
        compose.onNodeWithContentDescription("Dial").performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivity
            // Once the permission is granted, the same Dial tap calls directly.
            assertEquals(Intent.ACTION_CALL, started.action)
            assertEquals(Uri.parse("tel:5550100212"), started.data)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun suggestionsPutContactsFirstAndKeepEachNumberOnce() {
        // The unconfined test dispatcher starts coroutines sent to Main at once in the calling
        // thread. resetMain in finally restores Main even when an assertion fails.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            // Keeps the list from the last callback as triples of name, number and type, which can
            // be compared with plain equality.
            fun load(hasReadPermission: Boolean) = runBlocking {
                var result = emptyList<Triple<String, String, SuggestionType>>()
                loadAllSuggestions(app, hasReadPermission) { list -> result = list.map { Triple(it.name, it.number, it.type) } }
                result
            }
            // Contacts come first; Ben Carter appears once for each of his two numbers.
            val contacts = listOf(
                Triple("Alice Moss", "5550100201", SuggestionType.CONTACT),
                Triple("Ben Carter", "5550100202", SuggestionType.CONTACT),
                Triple("Ben Carter", "5550100212", SuggestionType.CONTACT),
                Triple("Carla Diaz", "5550100203", SuggestionType.CONTACT)
            )
            // Calls to contacts' numbers are dropped; calls without a name show their number.
            assertEquals(
                contacts + listOf("5550100101", "5550100102", "5550100104").map { Triple(it, it, SuggestionType.CALL_LOG) },
                load(true)
            )
            // Without read permission the call log entries are left out and only contacts remain.
            assertEquals(contacts, load(false))
        } finally {
            Dispatchers.resetMain()
        }
    }
}
