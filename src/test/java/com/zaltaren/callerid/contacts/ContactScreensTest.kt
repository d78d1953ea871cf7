/*
 * Launches MainActivity at the contacts list, the add or edit form, or a contact card, then checks
 * the results in the ContactsContract provider and in Room's users and contact sync status tables.
 * setUp starts a signed-in session, installs the device stubs, destroys the ads and grants contact
 * read and write for every test. Single tests then change the rest: they grant CALL_PHONE, insert
 * users rows, delete device contacts while a form is open, or overwrite the stored session with
 * sharedpref. Waits poll the semantics tree because saving, syncing and lookups finish after the
 * tap that starts them.
 */
package com.zaltaren.callerid.contacts

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.database.sharedpref
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.stubs.DeviceStubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.zaltaren.callerid.freshSignedInSession

/** CONTACT, ADDEDITCONTACT and CONTACTCARD through NavGraph, on the device and API stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ContactScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getDatabase(app)
    private lateinit var token: String

    @Before
    fun setUp() {
        token = freshSignedInSession(app)
        DeviceStubs.install(app)
        AdManager.destroy()
        // Both contact permissions hold in every test, so the screens always read and write device
        // contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }

    private fun launch(route: String) {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("navigation_route", route))
    }

    /**
     * With present false the helper waits for the text to disappear, which the tests use to check
     * that the list or form has changed.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Taps the card's edit button once the card has found the device contact behind it. */
    private fun openEditForm() {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Edit contact").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Edit contact").performClick()
    }

    /** Name of the device contact holding exactly this number, or null. */
    private fun deviceName(number: String): String? {
        // Takes two steps: the Phone row whose number matches exactly gives the contact id, then
        // that contact's StructuredName row gives DISPLAY_NAME. The return null inside use returns
        // from deviceName itself, because use is inline. Because the match is exact, the caller
        // must pass the number as stored, such as "+1 5550100299".
        val contactId = app.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID), "${Phone.NUMBER} = ?", arrayOf(number), null)!!
            .use { if (it.moveToFirst()) it.getLong(0) else return null }
        return app.contentResolver.query(Data.CONTENT_URI, arrayOf(StructuredName.DISPLAY_NAME), "${Data.CONTACT_ID} = ? AND ${Data.MIMETYPE} = ?",
            arrayOf(contactId.toString(), StructuredName.CONTENT_ITEM_TYPE), null)!!.use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /**
     * Scans every users row and takes the first with this exact number, or null.
     */
    private fun user(number: String) = runBlocking { db.userDao().getAllUsers().firstOrNull { it.number == number } }

    @Test
    fun contactsAreSyncedLookedUpAndDeleted() {
        // A phone contact whose number the server's directory marks as spam.
        val raw = app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
        listOf(StructuredName.CONTENT_ITEM_TYPE to "Hotline", Phone.CONTENT_ITEM_TYPE to "5550100102").forEach { (mime, value) ->
            app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
                // DATA1 holds the display name for a StructuredName row and the number for a Phone
                // row.
                put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, mime); put(Data.DATA1, value)
            })
        }
        launch(Routes.CONTACT)

        waitFor("Alice Moss")
        waitFor("Spam")
        waitFor("5 contacts")
        // After the lookup the spam-marked number is stored as identified.
        assertEquals(true, user("5550100102")!!.identified)
        // Waits until the upload record for 5550100212 shows it as uploaded.
        compose.waitUntil(10_000) { runBlocking { db.contactSyncStatusDao().getByNumber("5550100212")?.uploaded == true } }

        // A long press shows the delete action. The delete removes the contact from the list, the
        // device and Room, as the checks after it show.
        compose.onNodeWithText("Carla Diaz").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Delete contact").performClick()
        waitFor("Carla Diaz", present = false)
        assertNull(deviceName("5550100203"))
        assertNull(user("5550100203"))

        compose.onNodeWithText("Alice Moss").performClick()
        // Tapping a row opens that contact's card, which shows its report count.
        waitFor("Reports: 0")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Add contact").performClick()
        waitFor("Add Contact")
    }

    @Test
    fun newContactIsSavedToTheDeviceAndTheFormCleared() {
        launch(Routes.ADDEDITCONTACT)
        compose.onNodeWithText("Enter full name").performTextInput("Dora Finch")
        compose.onNodeWithText("Enter phone number").performTextInput("5550100299")
        compose.onNodeWithText("Save").performClick()

        waitFor("Contact saved successfully")
        // The typed 5550100299 is stored on the device as "+1 5550100299".
        assertEquals("Dora Finch", deviceName("+1 5550100299"))
        // The name leaves the screen once saved, so the form has been cleared.
        waitFor("Dora Finch", present = false)
    }

    @Test
    fun editModeLoadsTheContactSavesChangesAndDeletes() {
        launch(Routes.createContactCardRoute("Alice Moss", "5550100201"))
        openEditForm()
        // The email appears only once the form is filled from the device contact.
        waitFor("alice.moss@example.com")
        // Replaces the text of the field that now shows the loaded name.
        compose.onNodeWithText("Alice Moss").performTextReplacement("Alice Lee")
        compose.onNodeWithText("Update").performClick()

        waitFor("Contact updated successfully")
        assertEquals("Alice Lee", deviceName("5550100201"))

        // After the delete the card is shown again with Reports: 0, and the device has no contact
        // for the number.
        compose.onNodeWithContentDescription("Delete").performClick()
        waitFor("Reports: 0")
        assertNull(deviceName("5550100201"))
    }

    @Test
    fun failedSaveShowsTheMessageAndResetClearsTheForm() {
        launch(Routes.createContactCardRoute("Ben Carter", "5550100202"))
        openEditForm()
        waitFor("5550100212")
        // The contact goes away while the form is open.
        app.contentResolver.delete(RawContacts.CONTENT_URI, null, null)
        compose.onNodeWithText("Update").performClick()

        waitFor("Failed to save contact. Please try again.")
        compose.onNodeWithText("Reset").performClick()
        // Reset clears both the loaded name and the error message.
        waitFor("Ben Carter", present = false)
        waitFor("Failed to save contact. Please try again.", present = false)
    }

    @Test
    fun cardShowsStoredDetailsCallsAndReports() {
        // A stored row with address, spam flag and 4 reports, which the card must show.
        runBlocking { db.userDao().insert(User(name = "Prize Hotline", number = "5550100102", address = "Unknown", spam = true, reports = 4)) }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        launch(Routes.createContactCardRoute("Prize Hotline", "5550100102"))

        waitFor("Unknown")
        compose.onNodeWithText("Spam").assertExists()
        compose.onNodeWithText("Reports: 4").assertExists()
        compose.onNodeWithContentDescription("Call").performClick()
        // CALL_PHONE was granted above, so the call button starts ACTION_CALL.
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:5550100102", call.action to call.dataString)

        compose.onNodeWithText("Report").performClick()
        waitFor("Number reported")
        // A report raises the stored count from 4 to 5, and the card's label follows it.
        assertEquals(5, user("5550100102")!!.reports)
        waitFor("Reports: 5")
    }

    @Test
    fun reportWithoutOrWithARejectedTokenIsNotCounted() {
        runBlocking { db.userDao().insert(User(name = "City Pharmacy", number = "5550100101")) }
        launch(Routes.createContactCardRoute("City Pharmacy", "5550100101"))
        waitFor("Reports: 0")

        // Stores a session whose token is "expired", which the server rejects, so the report
        // fails.
        sharedpref("Demo User", "5550100100", "demo@example.com", "demo1234", true, "expired", app)
        compose.onNodeWithText("Report").performClick()
        waitFor("Failed to report number")

        // Empty fields and false store a signed-out session, so the screen asks for a login.
        sharedpref("", "", "", "", false, "", app)
        compose.onNodeWithText("Report").performClick()
        waitFor("Please login to report")
        // Neither failed attempt changed the stored count.
        assertEquals(0, user("5550100101")!!.reports)
    }
}
