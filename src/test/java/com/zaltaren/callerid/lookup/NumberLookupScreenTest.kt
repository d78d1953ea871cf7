/*
 * Drives the number lookup screen through MainActivity, launched straight onto the NUMBERLOOKUP
 * route, by typing into the screen's single text field and pressing Look Up. Each test checks the
 * outcome in three places: on-screen text through Compose semantics, the credit count in the
 * "user_credits_prefs" preferences, and the stored user rows and recent-search list read back
 * through AppDatabase and loadRecentSearches. Lookups finish asynchronously, so waitFor polls the
 * semantics tree instead of asserting right away. The shown helper scrolls the lazy list before a
 * recent-search row is matched, and back returns from the contact card to the lookup screen.
 */
package com.zaltaren.callerid.lookup

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.screens.lookup.RecentSearchItem
import com.zaltaren.callerid.screens.lookup.loadRecentSearches
import com.zaltaren.callerid.stubs.DeviceStubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.zaltaren.callerid.freshSignedInSession

/** The number lookup screen through NavGraph, signed in against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class NumberLookupScreenTest {
    /**
     * An empty compose rule owns no activity, so its finders only see something after open
     * launches MainActivity through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Assigned only by open; back reads it, so calling back before open throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        freshSignedInSession(context)
        DeviceStubs.install(context)
        // AdManager is reached as a static object, so without this reset its interstitial state
        // could carry from one test into the next within the same run.
        AdManager.resetInterstitialSession()
    }

    private fun open() {
        // The "navigation_route" extra chooses the start destination, so the test lands on the
        // lookup screen without tapping through the app; each call launches a new activity.
        scenario = ActivityScenario.launch(
            Intent(context, MainActivity::class.java).putExtra("navigation_route", "NUMBERLOOKUP")
        )
    }

    private fun lookUp(number: String) {
        // onNode needs exactly one editable node on screen and fails if there are none or several;
        // performTextInput adds to whatever text the field already holds.
        compose.onNode(hasSetTextAction()).performTextInput(number)
        compose.onNodeWithText("Look Up").performClick()
    }

    /**
     * Succeeds once at least one node matches and throws ComposeTimeoutException after 10,000 ms;
     * with substring true the text only has to contain the argument.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The recent searches sit below the fold of the lazy list. */
    private fun shown(text: String): SemanticsNodeInteraction {
        // Needs exactly one scrollable container; scrolling first brings rows below the fold into
        // the semantics tree so the finder after it can match them.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    private fun back() {
        // Goes through the activity's back dispatcher on the main thread, the same path a system
        // back press takes, then waits for the lookup title so later finders see the lookup screen
        // rather than the card.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Number Lookup")
    }

    /**
     * A missing key reads as 5, the same as the starting balance, so this cannot tell an unwritten
     * count from a real 5.
     */
    private fun credits() = context.getSharedPreferences("user_credits_prefs", Context.MODE_PRIVATE)
        .getInt("credits_count", 5)

    @Test
    fun lookupOpensCardChargesCreditAndKeepsRecentSearches() {
        open()
        // Worked balance for this test: starts at 5, the server lookup takes it to 4, the rewarded
        // ad adds 5 to make 9.
        compose.onNodeWithText("Credits: 5").assertExists()
        lookUp("5550100102")

        // The card opens after the interstitial stand-in; the server charged one credit.
        waitFor("Reports: 4")
        assertEquals(4, credits())
        // The server's answer was written to Room under the number exactly as typed.
        assertEquals("Prize Hotline", runBlocking { AppDatabase.getDatabase(context).userDao().getUserByNumber("5550100102") }?.name)

        // Back on a fresh screen: the search persisted with its status, the credits show.
        back()
        compose.onNodeWithText("Credits: 4").assertExists()
        shown("Prize Hotline").assertExists()
        shown("Spam").assertExists()

        // The rewarded ad stand-in grants its reward and the server adds 5 credits.
        shown("Watch ad for free credits").performClick()
        waitFor("+5 credits added")
        // 4 credits left after the lookup plus the 5 granted by the ad gives 9, both on screen and
        // in preferences.
        shown("Credits: 9").assertExists()
        assertEquals(9, credits())

        shown("Clear").performClick()
        shown("No recent searches").assertExists()
        // Clear empties the saved list as well as the visible one.
        assertEquals(emptyList<RecentSearchItem>(), loadRecentSearches(context))
    }

    @Test
    fun storedNumberOpensAtOnceAndRepeatedSearchMovesToTop() {
        // The row is inserted before the screen opens, so the first lookup of this number finds it
        // in Room.
        runBlocking {
            AppDatabase.getDatabase(context).userDao()
                .insert(User(name = "Rude Caller", number = "5550100199", spam = true, reports = 7))
        }
        open()
        lookUp("5550100199")
        waitFor("Reports: 7")
        // Stored locally: no server lookup, so no credit was spent.
        assertEquals(5, credits())
        back()
        lookUp("5550100101")
        // This number is not in Room, so it is looked up on the server and its card shows the
        // server's report count of 0.
        waitFor("Reports: 0")
        back()
        lookUp("5550100199")
        waitFor("Reports: 7")

        // Three searches leave two entries, newest first: repeating a number moves its entry to
        // the top instead of adding a second one, and the status is stored as "spam" or "safe".
        assertEquals(
            listOf(
                RecentSearchItem("Rude Caller", "5550100199", "spam"),
                RecentSearchItem("City Pharmacy", "5550100101", "safe")
            ),
            loadRecentSearches(context)
        )
    }

    @Test
    fun numberUnknownToServerShowsErrorAndIsNotListed() {
        open()
        lookUp("5550199999")
        // A number the server does not know shows this message, adds no recent-search entry and
        // spends no credit, so the balance stays at 5.
        waitFor("Unable to look up this number. Please try again.")
        shown("No recent searches").assertExists()
        assertEquals(emptyList<RecentSearchItem>(), loadRecentSearches(context))
        assertEquals(5, credits())
    }
}
