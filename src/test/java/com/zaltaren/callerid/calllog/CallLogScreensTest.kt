/*
 * Launches MainActivity at the route passed in the "navigation_route" extra, then drives the call
 * log and call history screens through the Compose test rule. Each test checks what is drawn and
 * what happens as a result: intents started, toasts shown, rows left in the CallLog provider, and
 * users rows stored in Room. Before each test, setUp starts a fresh signed-in session, installs
 * the device stubs and destroys the ads. Each test then grants only the permissions its case needs
 * through the Robolectric shadow application, which picks the screen's branch for that case.
 * Helpers poll the semantics tree under timeouts because loading, lookups and deletions finish
 * after launch.
 */
package com.zaltaren.callerid.calllog

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.CallLog
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.stubs.DeviceStubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.zaltaren.callerid.freshSignedInSession

/**
 * The call log and call history screens through NavGraph, on the device stand-in's call log
 * (seed: stubs/device/seed.tsv) and the API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CallLogScreensTest {
    /**
     * createEmptyComposeRule has no activity of its own; it attaches to the composition of
     * whatever activity ActivityScenario launches, so nodes can be queried only after a launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use calls getDatabase again instead of keeping one reference for the
     * whole test.
     */
    private val db get() = AppDatabase.getDatabase(app)

    @Before
    fun setUp() {
        // Runs before every test and ahead of any launch, so the screens start from this session,
        // these device stubs and no live ad state.
        freshSignedInSession(app)
        DeviceStubs.install(app)
        AdManager.destroy()
    }

    /**
     * A permission not passed here stays denied in the shadow application, which is how tests
     * reach the screens' no-permission paths.
     */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * The scenario is thrown away, so a test that needs onActivity launches by itself, as
     * filterTapAvatarAndRowRoutes does.
     */
    private fun launch(route: String = Routes.CALLLOG) {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("navigation_route", route))
    }

    /**
     * waitUntil throws once the 10 second limit passes, so a text that never shows fails the test
     * here.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The insert goes through the content resolver, so the screens read it like any other call.
     * DATE lies minutesAgo minutes before now: 1400 gives 84,000,000 ms, a little under a day.
     */
    private fun addCall(number: String, type: Int, minutesAgo: Long) {
        app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
            put(CallLog.Calls.NUMBER, number)
            put(CallLog.Calls.TYPE, type)
            put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60_000)
        })
    }

    /**
     * With a null number both the selection and its argument are null, so the count covers every
     * row in the provider. The !! fails the test if the query returns no cursor.
     */
    private fun callsOf(number: String?) = app.contentResolver.query(
        CallLog.Calls.CONTENT_URI, null, number?.let { "${CallLog.Calls.NUMBER} = ?" }, number?.let { arrayOf(it) }, null
    )!!.use { it.count }

    /**
     * nextStartedActivity removes and returns the next recorded intent and gives null once the
     * queue is empty, which ends the sequence. A later call therefore sees only intents started
     * after this one.
     */
    private fun startedIntents() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action to it.dataString }.toList()

    /** Toasts are no part of the compose tree: idle it on each check so pending work runs. */
    private fun waitForToast(text: String) = compose.waitUntil(5_000) {
        // Idling inside the condition lets pending UI work post its toast before the latest toast
        // text is compared.
        compose.waitForIdle()
        ShadowToast.getTextOfLatestToast() == text
    }

    /** The list is complete once the lookups of unknown numbers are over (progress bar gone). */
    private fun waitForEnrichment() = compose.waitUntil(10_000) {
        // An empty match means no indeterminate progress indicator is left in the tree.
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun withoutCallLogPermissionAsksForIt() {
        // No grant, so READ_CALL_LOG is denied and the screen must ask for it instead of listing
        // calls.
        launch()
        waitForText("Grant Permission")
        compose.onNodeWithText("Alice Moss").assertDoesNotExist()
    }

    @Test
    fun logIsGroupedNewestFirstCountedAndEnriched() {
        grant(Manifest.permission.READ_CALL_LOG)
        // Next to the seed's incoming call from 5550100101, so the two form one group.
        addCall("5550100101", CallLog.Calls.MISSED_TYPE, 1400)
        // Stores a name for 5550100104 before launch; the assertion on "Dry Cleaner" below checks
        // that the stored users row names that call.
        runBlocking { db.userDao().insert(User(name = "Dry Cleaner", number = "5550100104")) }
        launch()

        // 5550100101 and 5550100102 are in no users row: looked up as call-log entries.
        waitForText("City Pharmacy (2)")
        waitForText("Spam · 4 reports")
        // The group's summary counts each call type: the seed's incoming call and the added missed
        // call.
        compose.onNodeWithText("1 incoming · 1 missed").assertExists()
        compose.onNodeWithText("Prize Hotline").assertExists()
        compose.onNodeWithText("Dry Cleaner").assertExists()
        // A smaller top bound means higher on screen, so Prize Hotline must sit above Ben Carter.
        val prize = compose.onNodeWithText("Prize Hotline").getUnclippedBoundsInRoot().top
        val ben = compose.onNodeWithText("Ben Carter").getUnclippedBoundsInRoot().top
        assertTrue("newest first", prize < ben)
        // The lookup result is written to Room: 5550100102 is stored with from "Calllog" and spam
        // true.
        val stored = runBlocking { db.userDao().getUserByNumber("5550100102") }!!
        assertEquals("Calllog" to true, stored.from to stored.spam)
    }

    @Test
    fun filterTapAvatarAndRowRoutes() {
        grant(Manifest.permission.READ_CALL_LOG)
        addCall("5550100101", CallLog.Calls.MISSED_TYPE, 1400)
        // Launched directly so the scenario is kept for the back press below.
        val scenario = ActivityScenario.launch<MainActivity>(
            Intent(app, MainActivity::class.java).putExtra("navigation_route", Routes.CALLLOG)
        )
        waitForText("City Pharmacy (2)")
        // Waiting for the lookups to end keeps rows from changing while the test taps them.
        waitForEnrichment()
        compose.onNodeWithContentDescription("Call history").performClick()
        waitForText("Call Number")
        // Pressing back through the dispatcher returns from the history screen to the log.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Ben Carter")

        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Missed Calls").performClick()
        // The Missed Calls filter hides Ben Carter's rows; Prize Hotline stays, so it has a missed
        // call.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Ben Carter")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Prize Hotline").assertExists()

        // Without CALL_PHONE a tap opens the dialer.
        compose.onNodeWithText("Prize Hotline").performClick()
        // The permission request is recorded as a started activity with the REQUEST_PERMISSIONS
        // action, so the drained list holds both it and the dial intent.
        val started = startedIntents()
        assertTrue(started.toString(), (Intent.ACTION_DIAL to "tel:5550100102") in started)
        assertTrue(started.toString(), started.any { it.first == "android.content.pm.action.REQUEST_PERMISSIONS" })

        // "P" is the initial on Prize Hotline's avatar; tapping it brings up a node described
        // "View details".
        compose.onNodeWithText("P").performClick()
        compose.onNodeWithContentDescription("View details").assertExists()
    }

    @Test
    fun headerShowsTheCreditsLeftAfterEnrichment() {
        grant(Manifest.permission.READ_CALL_LOG)
        launch()
        // Two unknown numbers, a credit each.
        waitForText("Prize Hotline")
        // 3 is the 5 credits shown in rewardedAdClaimsCreditsFromTheServer, where no log is read,
        // less one credit for each of the two lookups.
        waitForText("3 credits")
    }

    @Test
    fun withCallPermissionATapCallsDirectly() {
        // With CALL_PHONE granted the tap starts ACTION_CALL at once instead of the dialer and a
        // permission request.
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)
        launch()
        waitForText("Ben Carter")
        compose.onNodeWithText("Ben Carter").performClick()
        assertTrue((Intent.ACTION_CALL to "tel:5550100202") in startedIntents())
    }

    @Test
    fun longPressSelectsAndDeletesFromTheProvider() {
        // WRITE_CALL_LOG is granted here, so deletes reach the provider.
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
        launch()
        waitForText("Ben Carter")
        waitForEnrichment()

        // A long press enters selection mode with this row selected.
        compose.onNodeWithText("Ben Carter").performTouchInput { longClick() }
        compose.onNodeWithText("1 selected").assertExists()
        compose.onNodeWithContentDescription("Delete selected").performClick()
        compose.onNodeWithText("Yes").performClick()
        waitForToast("1 call log(s) deleted")
        compose.onNodeWithText("Ben Carter").assertDoesNotExist()
        // The row is gone from the provider as well as from the list.
        assertEquals(0, callsOf("5550100202"))

        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Delete all call log").performClick()
        compose.onNodeWithText("Yes").performClick()
        // The count is the rows still left after Ben Carter's call was removed; callsOf(null) then
        // proves the provider is empty.
        waitForToast("5 call log(s) deleted")
        waitForText("No call logs")
        assertEquals(0, callsOf(null))
    }

    @Test
    fun refusedDeleteToldAsMissingPermission() {
        // WRITE_CALL_LOG is not granted, so the delete is refused and Ben Carter's one row stays.
        grant(Manifest.permission.READ_CALL_LOG)
        launch()
        waitForText("Ben Carter")
        waitForEnrichment()
        compose.onNodeWithText("Ben Carter").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Delete selected").performClick()
        compose.onNodeWithText("Yes").performClick()
        waitForToast("Permission denied to delete call logs")
        assertEquals(1, callsOf("5550100202"))
    }

    @Test
    fun rewardedAdClaimsCreditsFromTheServer() {
        // No permissions are granted, yet the credits header still loads.
        launch()
        waitForText("5 credits")
        compose.onNodeWithContentDescription("Get free credits").performClick()
        // The claim adds 5 credits, so the balance goes from 5 to 10.
        waitForText("+5 credits added")
        waitForText("10 credits")
    }

    @Test
    fun callHistoryListsTheNumbersCalls() {
        grant(Manifest.permission.READ_CALL_LOG)
        // Opens the history for 5550100201 alone; the screen lists only that number's calls.
        launch(Routes.createContactCallHistoryRoute("Alice Moss", "5550100201"))
        waitForText("Outgoing")
        compose.onNodeWithText("Incoming").assertExists()
        // This number has incoming and outgoing calls but none missed, so no Missed label may
        // appear.
        compose.onNodeWithText("Missed").assertDoesNotExist()
        compose.onNodeWithText("Contact Details").assertExists()
        // Without CALL_PHONE, Call Number opens the dialer with ACTION_DIAL instead of calling.
        compose.onNodeWithText("Call Number").performClick()
        assertTrue((Intent.ACTION_DIAL to "tel:5550100201") in startedIntents())
    }

    @Test
    fun onlineListCarriesItsAdSlots() {
        grant(Manifest.permission.READ_CALL_LOG)
        launch()
        waitForText("Ben Carter")
        // An ad slot labelled "Test ad" appears in the same list as the call rows.
        waitForText("Test ad")
    }
}
