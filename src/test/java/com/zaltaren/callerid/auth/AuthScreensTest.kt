/*
 * Drives MainActivity's sign-up, sign-in and forgot-password screens under Robolectric against
 * StubApiServer, then checks what lands in the AuthPrefs and credits preferences and which toast
 * or screen appears. Each test opens the activity on one route, waits for a heading, fills the
 * text fields by their position on screen and clicks. The helpers therefore depend on the field
 * order: name, email, phone, password, confirm on sign-up, and email, password on sign-in. One
 * test switches the base URL through a system property and restores it in finally, so later tests
 * reach the server again.
 */
package com.zaltaren.callerid.auth

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.stubs.StubApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Sign-up, sign-in and forgot password, reached through MainActivity's "navigation_route". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AuthScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so every access fetches the preferences anew after the screens have written them.
     */
    private val auth get() = app.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StubApiServer.start()
        // The draw-over-apps permission is granted in the shadow settings before any screen reads
        // it.
        ShadowSettings.setCanDrawOverlays(true)
    }

    private fun open(route: String) = ActivityScenario.launch<MainActivity>(
        Intent(app, MainActivity::class.java).putExtra("navigation_route", route)
    )

    /**
     * Polls for up to 10 s until at least one node shows the text; with substring set, a message
     * that has more text appended still matches.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Fields are picked by index among all nodes that accept text, so this relies on the order in
     * which the screen lays them out.
     */
    private fun type(index: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)

    private fun fillSignUp(name: String, email: String, password: String, confirm: String = password) {
        // The phone value is fixed; after a valid sign-up it is read back from AuthPrefs.
        listOf(name, email, "+1 555 0100", password, confirm).forEachIndexed { i, v -> type(i, v) }
    }

    private fun clickSignUp() = compose.onNodeWithText("Sign Up").performScrollTo().performClick()

    @Test
    fun signUpChecksRunInOrderAndStopAtTheFirst() {
        open("SIGNUP")
        waitFor("Create Account")
        // Each case fills just enough to fail at one check. For example, a name, an email and the
        // password "short" must give the length message and not the mismatch one, since checking
        // stops at the first failure.
        listOf(
            listOf("", "", "", "x") to "Please enter your name.",
            listOf("Ann", "", "", "x") to "Please enter your email.",
            listOf("Ann", "a@example.com", "short", "x") to "Password must be at least 8 characters.",
            listOf("Ann", "a@example.com", "longenough", "x") to "Passwords do not match."
        ).forEach { (form, message) ->
            fillSignUp(form[0], form[1], form[2], form[3])
            clickSignUp()
            compose.onNodeWithText(message).assertExists()
        }
        fillSignUp("Ann", "a@example.com", "longenough")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        clickSignUp()
        compose.onNodeWithText("Please accept the Terms of Service.").assertExists()
        // None of the refused attempts may store a token.
        assertNull(auth.getString("token", null))
    }

    @Test
    fun validSignUpRegistersKeepsProfileAndOpensCallLog() {
        open("SIGNUP")
        waitFor("Create Account")
        // nanoTime makes the email new on every run, so the server does not refuse it the way it
        // refuses the demo address below.
        fillSignUp("Nia Park", "nia.${System.nanoTime()}@example.com", "password123")
        clickSignUp()
        waitFor("Calls")
        assertEquals("Nia Park", auth.getString("name", null))
        assertEquals("+1 555 0100", auth.getString("phone", null))
        assertNotNull(auth.getString("token", null))
        // Only the key's presence is checked, not its value.
        assertTrue(app.getSharedPreferences("user_credits_prefs", Context.MODE_PRIVATE).contains("credits_count"))
    }

    @Test
    fun refusedSignUpShowsRegistrationFailed() {
        open("SIGNUP")
        waitFor("Create Account")
        fillSignUp("Twin", "demo@example.com", "password123")
        clickSignUp()
        waitFor("Registration failed", substring = true)
        assertNull(auth.getString("token", null))
    }

    @Test
    fun signInWithValidCredentialsKeepsTokenAndOpensCallLog() {
        open("SIGNIN")
        waitFor("Welcome Back")
        type(0, "demo@example.com")
        type(1, "demo1234")
        compose.onNodeWithText("Sign In").performClick()
        waitFor("Calls")
        assertEquals("Demo User", auth.getString("name", null))
        assertEquals("demo@example.com", auth.getString("email", null))
        assertNotNull(auth.getString("token", null))
    }

    @Test
    fun backFromTheCallLogAfterSignInFromAFirstRunLeavesTheApp() {
        // With onboarding marked done, a launch with no route goes to sign-in; back from the call
        // log must then finish the activity rather than return to sign-in.
        app.getSharedPreferences("OnboardingPrefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_done", true).commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Welcome Back")
        type(0, "demo@example.com")
        type(1, "demo1234")
        compose.onNodeWithText("Sign In").performClick()
        waitFor("Calls")
        scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun wrongPasswordStaysOnSignIn() {
        open("SIGNIN")
        waitFor("Welcome Back")
        type(0, "demo@example.com")
        type(1, "wrong-password")
        compose.onNodeWithText("Sign In").performClick()
        // Calling waitForIdle inside the poll lets the pending login response and its toast land
        // between checks.
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Error occur" }
        compose.onNodeWithText("Welcome Back").assertExists()
        assertNull(auth.getString("token", null))
    }

    @Test
    fun signInRefusedByTheServerOrNotReachingItSaysSo() {
        open("SIGNIN")
        waitFor("Welcome Back")
        type(0, "demo@example.com")
        type(1, "demo1234")
        val stubUrl = RetrofitClient.baseUrl
        try {
            // Two failures from the same screen: the base URL with missing/ appended answers 404,
            // and port 1 on loopback refuses the connection, each with its own toast.
            for ((url, message) in listOf("${stubUrl}missing/" to "Login failed: 404", "http://127.0.0.1:1/" to "Unable to connect to server.")) {
                // The test relies on the next click building its request from this property.
                System.setProperty(RetrofitClient.BASE_URL_PROPERTY, url)
                compose.onNodeWithText("Sign In").performClick()
                compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == message }
            }
        } finally {
            // Restored even if a wait times out, because the property is process-wide and later
            // tests need the server.
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, stubUrl)
        }
        compose.onNodeWithText("Welcome Back").assertExists()
        assertNull(auth.getString("token", null))
    }

    @Test
    fun forgotPasswordSendsRequestShowsSuccessAndBackReturnsToSignIn() {
        val scenario = open("SIGNIN")
        waitFor("Welcome Back")
        compose.onNodeWithText("Forgot password?").performClick()
        waitFor("Forgot Password")
        type(0, "demo@example.com")
        compose.onNodeWithText("Send Reset Link").performClick()
        // Moves the compose clock forward 1600 ms so any timed step before the success screen runs
        // without real waiting.
        compose.mainClock.advanceTimeBy(1600)
        waitFor("Check your email")
        compose.onNodeWithText("demo@example.com", substring = true).assertExists()
        // Back from the success screen must return to sign-in instead of leaving the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Welcome Back")
    }
}
