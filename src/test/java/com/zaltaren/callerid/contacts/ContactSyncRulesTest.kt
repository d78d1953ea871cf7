/*
 * Calls the contact sync functions directly, with no UI, and checks the users rows, the upload
 * records and what the server returns. One test covers syncContactsToDatabase, which merges phone
 * contacts into Room. One covers syncPhoneContacts, which uploads contacts and records each
 * upload. One covers lookupContactsFromApi, which decides which numbers to look up again. Each
 * test starts from a fresh signed-in session and keeps its token to query the server directly.
 */
package com.zaltaren.callerid.contacts

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.api.LookupRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.database.sharedpref
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.contactsscreens.Contact
import com.zaltaren.callerid.screens.contactsscreens.syncPhoneContacts
import com.zaltaren.callerid.screens.contactsscreens.utlis.lookupContactsFromApi
import com.zaltaren.callerid.screens.contactsscreens.utlis.syncContactsToDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.zaltaren.callerid.freshSignedInSession

/** The rules under the contacts sync: Room sync, upload record and which contacts are looked up. */
@RunWith(RobolectricTestRunner::class)
class ContactSyncRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db get() = AppDatabase.getDatabase(app)
    private lateinit var token: String

    @Before
    fun setUp() {
        token = freshSignedInSession(app)
    }

    /**
     * The map is keyed by number, so each test's numbers must be distinct.
     */
    private fun users() = runBlocking { db.userDao().getAllUsers().associateBy { it.number } }

    @Test
    fun roomSyncInsertsNewUpdatesChangedAndSkipsUnchangedOrBlank() = runBlocking {
        db.userDao().insert(User(name = "Old Name", number = "5550100301", localimageurl = "/img/a.jpg", from = "Calllog"))
        db.userDao().insert(User(name = "Same", number = "5550100302", apirequesttime = "123"))

        syncContactsToDatabase(db, listOf(
            Contact("New Name", " 5550100301 "),
            Contact("Same", "5550100302"),
            Contact("Fresh", "5550100303", photoUri = Uri.parse("content://photos/1")),
            Contact("Blank", "  ")
        ))

        val users = users()
        assertEquals(3, users.size)
        assertEquals(listOf("New Name", "contact", "/img/a.jpg"), users.getValue("5550100301").let { listOf(it.name, it.from, it.localimageurl) })
        assertEquals("123", users.getValue("5550100302").apirequesttime)
        assertEquals(listOf("Fresh", "contact", "content://photos/1"), users.getValue("5550100303").let { listOf(it.name, it.from, it.localimageurl) })
    }

    @Test
    fun uploadIsRecordedAndOnlyChangedContactsAreSentAgain() = runBlocking {
        val status = db.contactSyncStatusDao()
        syncPhoneContacts(app, listOf(Contact("Ann", "5550100401"), Contact("Bob", "5550100402")), "test")
        // Both contacts are uploaded on the first pass and recorded with the name they were sent
        // under.
        val first = status.getByNumber("5550100402")!!
        assertEquals(true to "Bob", first.uploaded to first.lastUploadedName)
        // The server's directory now names the uploaded number.
        assertEquals("Ann", RetrofitClient.api.lookupNumber(LookupRequest(token, "5550100401")).data!!.name)

        // The pause makes any new upload get a later lastUploadedAt, so the equality check below
        // proves Bob was not sent again.
        Thread.sleep(5)
        syncPhoneContacts(app, listOf(Contact("Ann Lee", "5550100401"), Contact("Bob", "5550100402")), "test")
        // The renamed contact is sent again and its record takes the new name.
        assertEquals("Ann Lee", status.getByNumber("5550100401")!!.lastUploadedName)
        assertEquals(first.lastUploadedAt, status.getByNumber("5550100402")!!.lastUploadedAt)

        // A rejected upload records nothing, so the contact is sent again next time.
        sharedpref("", "", "", "", false, "expired", app)
        syncPhoneContacts(app, listOf(Contact("Cy", "5550100403")), "test")
        assertNull(status.getByNumber("5550100403"))
    }

    @Test
    fun lookupSkipsIdentifiedWithImageAndRecentlyRequestedContacts() = runBlocking {
        // One day in milliseconds, 86,400,000; the request times below lie one or six days before
        // now.
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        // Three rows must be skipped: one identified with an image, one identified and requested a
        // day ago, and one unnamed but requested a day ago. The other three must be looked up: one
        // requested six days ago, one never requested, and 5550100506, which has no row.
        val stored = listOf(
            User(name = "Pic", number = "5550100501", localimageurl = "/img/p.jpg", identified = true),
            User(name = "Known", number = "5550100502", apirequesttime = "${now - day}", identified = true),
            User(name = "", number = "5550100503", apirequesttime = "${now - day}"),
            User(name = "Stale", number = "5550100504", apirequesttime = "${now - 6 * day}", identified = true),
            User(name = "Never", number = "5550100505")
        )
        stored.forEach { db.userDao().insert(it) }
        val contacts = (stored.map { it.number } + "5550100506").map { Contact(name = "", number = it) }

        lookupContactsFromApi(app, db, ContactRepository(app), contacts)

        val users = users()
        // The skipped rows keep their request times unchanged.
        stored.take(3).forEach { assertEquals(it.number, it.apirequesttime, users.getValue(it.number).apirequesttime) }
        listOf("5550100504", "5550100505", "5550100506").forEach {
            // A number counts as looked up only if its new request time is at least now; a missing
            // row or time counts as 0 and fails the check.
            assertNotEquals(it, true, (users[it]?.apirequesttime?.toLong() ?: 0L) < now)
        }
    }
}
