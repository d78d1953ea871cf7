/*
 * Calls ContactRepository directly, with the token returned by freshSignedInSession, against the
 * server that StubApiServer serves. Each test checks the stored result through the Room user row
 * for the number and the credit count in "user_credits_prefs", which starts at 5. Between them the
 * tests cover single lookups from the default and call-log branches, when a stored row is looked
 * up again, answers without a name, matching a phone contact's photo through ContactsProviderStub,
 * failed lookups, and a batch that runs out of credits.
 */
package com.zaltaren.callerid.repository

import android.content.ContentValues
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.api.ReportRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.api.UploadContact
import com.zaltaren.callerid.api.UploadContactsRequest
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.screens.contactsscreens.Contact
import com.zaltaren.callerid.stubs.ContactsProviderStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.zaltaren.callerid.freshSignedInSession

/** ContactRepository's lookups against the API stand-in, signed in as the seed's demo account. */
@RunWith(RobolectricTestRunner::class)
class ContactRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repository: ContactRepository
    private lateinit var token: String

    @Before
    fun setUp() = runBlocking {
        token = freshSignedInSession(context)
        repository = ContactRepository(context)
    }

    private fun user(number: String): User? = runBlocking { AppDatabase.getDatabase(context).userDao().getUserByNumber(number) }

    /**
     * A missing key reads as 5, the starting balance in every test.
     */
    private fun credits() = context.getSharedPreferences("user_credits_prefs", Context.MODE_PRIVATE).getInt("credits_count", 5)

    @Test
    fun lookupStoresServerAnswerImageAndCredits() = runBlocking {
        // With an empty name, the stored row takes its name from the server's answer.
        repository.lookupAndUpdateContact(Contact(name = "", number = "5550100103"))
        val found = user("5550100103")!!
        assertEquals("Jane Roe", found.name)
        assertTrue(found.identified)
        assertFalse(found.spam)
        assertTrue(found.onlineimageurl.endsWith("jane_roe.png"))
        // The downloaded image must equal the server's file byte for byte; that path is relative
        // to the test's working directory.
        assertArrayEquals(File("stubs/server/images/jane_roe.png").readBytes(), File(found.localimageurl).readBytes())
        assertEquals(4, credits())

        // A call-log entry takes the other branch and keeps its source.
        repository.lookupAndUpdateContact(Contact(name = "", number = "+1 555 010 0102", from = "Calllog"))
        // The row is keyed by the number exactly as given, spaces and "+1" included, and one more
        // credit is spent, 4 to 3.
        val spam = user("+1 555 010 0102")!!
        assertEquals("Prize Hotline", spam.name)
        assertTrue(spam.spam)
        assertEquals(4, spam.reports)
        assertEquals("Calllog", spam.from)
        assertEquals(3, credits())
    }

    @Test
    fun freshRowIsLookedUpAgainOnlyFromLookupOrAfterFiveDays() = runBlocking {
        val contact = Contact(name = "", number = "5550100101")
        repository.lookupAndUpdateContact(contact)
        repository.lookupAndUpdateContact(contact)
        // Credits: the first lookup takes 5 to 4, an immediate repeat spends nothing, a "lookup"
        // request forces another to make 3, and a row stamped six days back is looked up again to
        // make 2.
        assertEquals(4, credits())
        repository.lookupAndUpdateContact(contact, from = "lookup")
        assertEquals(3, credits())

        val dao = AppDatabase.getDatabase(context).userDao()
        // 6 days is 518,400,000 ms; the stamp is stored as a string.
        val sixDaysAgo = System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000
        dao.updateUser(user("5550100101")!!.copy(apirequesttime = sixDaysAgo.toString()))
        repository.lookupAndUpdateContact(contact)
        assertEquals(2, credits())
    }

    @Test
    fun serverAnswerWithoutANameStoresTheNumber() = runBlocking {
        // A reported number stands in the server's directory without a name.
        val numbers = listOf("5550100121", "5550100122", "5550100123")
        // Reporting puts each number in the server's directory without a name; the three lookups
        // then go through the call-log branch, the default branch and the batch path.
        numbers.forEach { RetrofitClient.api.reportNumber(ReportRequest(token, it)) }
        repository.lookupAndUpdateContact(Contact(name = "", number = numbers[0], from = "Calllog"))
        repository.lookupAndUpdateContact(Contact(name = "", number = numbers[1]))
        repository.lookupMultipleContacts(listOf(Contact(name = "", number = numbers[2])))
        // On every path the stored name falls back to the number itself.
        assertEquals(numbers, numbers.map { user(it)!!.name })
    }

    @Test
    fun phonePhotoMatchesAFormattedNumberAndNoneAWithheldOne() = runBlocking {
        // Registers ContactsProviderStub under the contacts authority so the repository's contact
        // queries reach it.
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        val resolver = context.contentResolver
        // The last path segment of the returned Uri is the raw contact id that links the data rows
        // below.
        val raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
        fun data(mimetype: String, column: String, value: Any) = resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, raw)
            put(ContactsContract.Data.MIMETYPE, mimetype)
            // ContentValues.put is overloaded, so the photo goes in as a blob and everything else
            // as a string.
            if (value is ByteArray) put(column, value) else put(column, value.toString())
        })
        data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "(555) 010-0301")
        data(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, byteArrayOf(1, 2, 3))

        // "+1 555 010 0301" matches the contact stored as "(555) 010-0301", and the result is that
        // contact's display_photo Uri.
        assertTrue(repository.getContactImageFromPhoneContacts("+1 555 010 0301").toString().endsWith("/display_photo"))
        assertNull(repository.getContactImageFromPhoneContacts("Private"))
    }

    @Test
    fun failedLookupStampsRequestTime() = runBlocking {
        val contact = Contact(name = "", number = "5550100199")
        repository.lookupAndUpdateContact(contact)
        val stamped = user("5550100199")!!
        // A failed lookup still writes a request time in place of "0", marks the row unidentified
        // and spends no credit.
        assertNotEquals("0", stamped.apirequesttime)
        assertFalse(stamped.identified)
        assertEquals(5, credits())

        // Once someone uploads the number, the stamped row is still not looked up again...
        RetrofitClient.api.uploadContacts(UploadContactsRequest(token, listOf(UploadContact("Bob Builder", "5550100199"))))
        repository.lookupAndUpdateContact(contact)
        // The stamped row counts as fresh, so the default lookup skips it and the name stays
        // empty.
        assertEquals("", user("5550100199")!!.name)
        // ...unless the lookup screen asks for it.
        repository.lookupAndUpdateContact(contact, from = "lookup")
        assertEquals("Bob Builder", user("5550100199")!!.name)
        // Only the forced lookup found a name and spent a credit, taking 5 to 4.
        assertEquals(4, credits())
    }

    @Test
    fun batchLookupStopsWhenCreditsRunOut() = runBlocking {
        // Seven numbers with only five credits to spend.
        val numbers = listOf("5550100101", "5550100102", "5550100103", "5550100111", "5550100112", "5550100113", "5550100114")
        repository.lookupMultipleContacts(numbers.map { Contact(name = "", number = it) })
        assertEquals(0, credits())
        assertEquals("Prize Hotline", user("5550100102")!!.name)
        assertTrue(user("5550100102")!!.spam)
        assertTrue(File(user("5550100103")!!.localimageurl).exists())
        // An unknown number gets a row stamped as not found.
        assertFalse(user("5550100111")!!.identified)
        // The credits run out before 5550100113 is reached, so it gets no row.
        assertNull(user("5550100113"))

        repository.lookupMultipleContacts(numbers.takeLast(2).map { Contact(name = "", number = it) })
        // With no credits left, a second batch still adds no row for 5550100114.
        assertNull(user("5550100114"))
    }
}
