/*
 * Tests the profile screen and the pages its rows open, launching MainActivity on the
 * PROFILESCREEN route after writing a name and email into "AuthPrefs". Every test starts with the
 * profile on screen, because setUp waits for "YOUR ACCOUNT". The tests edit the profile and check
 * what is shown and saved, answer the photo picker with a PNG file, open each settings row and
 * come back, check that a caller ID switch keeps its value, and grant permissions from the
 * permissions page. waitFor polls for up to 10 s, openRow scrolls a row into view before clicking
 * it, and back goes through the activity's back dispatcher.
 */
package com.zaltaren.callerid.profile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Profile, edit profile and the settings pages, opened from the profile through NavGraph. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // commit writes synchronously, so the name and email are stored before the activity reads
        // them.
        app.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).edit()
            .putString("name", "Ann Lee").putString("email", "ann@example.com").commit()
        scenario = ActivityScenario.launch(
            Intent(app, MainActivity::class.java).putExtra("navigation_route", "PROFILESCREEN")
        )
        waitFor("YOUR ACCOUNT")
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls first because rows lower down the profile may be off screen; onNodeWithText needs
     * exactly one node with that title.
     */
    private fun openRow(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun editedProfileShowsOnTheProfileAndBackDiscards() {
        // The initials come from the stored name: "Ann Lee" shows "AL", and after the edit "Bo
        // Chen" shows "BC".
        compose.onNodeWithText("AL").assertExists()
        compose.onNodeWithText("Free account").assertExists()
        openRow("Edit profile")
        waitFor("Save changes")
        // Index 0 is the name field and index 1 the email field, in semantics order.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Bo Chen")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("bo@example.com")
        compose.onNodeWithText("Save changes").performClick()
        waitFor("YOUR ACCOUNT")
        compose.onNodeWithText("Bo Chen").assertExists()
        compose.onNodeWithText("bo@example.com").assertExists()
        compose.onNodeWithText("BC").assertExists()

        openRow("Edit profile")
        waitFor("Save changes")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Not Saved")
        // Leaving with the Back icon discards the unsaved "Not Saved" name; both the screen and
        // the preferences keep "Bo Chen".
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("YOUR ACCOUNT")
        compose.onNodeWithText("Bo Chen").assertExists()
        assertEquals("Bo Chen", app.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).getString("name", null))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, where images decode for real
    fun pickedPhotoShowsOnTheProfileNextVisit() {
        val photo = File(app.cacheDir, "picked.png")
        // An 8 by 8 PNG in the cache directory gives the picker result a file Uri that decodes.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openRow("Edit profile")
        waitFor("Save changes")
        compose.onNodeWithText("Change profile photo").performClick()
        scenario.onActivity {
            // Pops the picker's intent and answers it with RESULT_OK and the file Uri, as a
            // gallery app would.
            val pick = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // waitForIdle inside the condition lets recomposition and the image work settle before the
        // latest toast is read.
        compose.waitUntil(5_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Photo updated" }
        back()
        waitFor("YOUR ACCOUNT")
        compose.onNodeWithContentDescription("Profile photo").assertExists()
        // Once a photo is set it replaces the initials.
        compose.onNodeWithText("AL").assertDoesNotExist()
    }

    @Test
    fun eachSettingsRowOpensItsPage() {
        // Each row title is paired with text that appears only on the page that row opens.
        val pages = listOf(
            "SmartCaller Premium" to "What Premium offers",
            "Privacy" to "Your choices",
            "Caller ID settings" to "Show after call",
            "Blocked numbers" to "No blocked numbers",
            "App permissions" to "Display over other apps",
            "Help & support" to "What are credits?"
        )
        for ((row, content) in pages) {
            openRow(row)
            waitFor(content)
            // The Premium page also shows the "Free account" status.
            if (row == "SmartCaller Premium") compose.onNodeWithText("Free account").assertExists()
            back()
            waitFor("YOUR ACCOUNT")
        }
    }

    @Test
    fun callerIdSwitchKeepsItsValueAfterLeaving() {
        openRow("Caller ID settings")
        waitFor("Spam warnings")
        // The switch starts on and a click turns it off.
        compose.onNodeWithText("Spam warnings").assertIsOn().performClick().assertIsOff()
        back()
        waitFor("YOUR ACCOUNT")
        openRow("Caller ID settings")
        waitFor("Spam warnings")
        // The off state is still there after leaving the page and opening it again.
        compose.onNodeWithText("Spam warnings").assertIsOff()
    }

    @Test
    fun permissionsPageShowsStatesAndGrants() {
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        openRow("App permissions")
        waitFor("Display over other apps")
        assertEquals(1, compose.onAllNodesWithText("Granted").fetchSemanticsNodes().size)
        // Six rows in all: only the call log is granted, and the five others show Grant.
        assertEquals(5, compose.onAllNodesWithText("Grant").fetchSemanticsNodes().size)

        // The call log is granted, so the first "Grant" is the contacts row and the last the overlay's.
        compose.onAllNodesWithText("Grant")[0].performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
            // Robolectric records the permission request but sends no answer, so the test grants
            // the permission and calls onRequestPermissionsResult itself.
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
        }
        // The granted count goes from 1 to 2 once the page sees the contacts permission.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Granted").fetchSemanticsNodes().size == 2 }

        // Four Grant buttons remain after contacts, and index 3 is the last of them; clicking it
        // opens the system overlay-permission settings.
        compose.onAllNodesWithText("Grant")[3].performScrollTo().performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
    }
}
