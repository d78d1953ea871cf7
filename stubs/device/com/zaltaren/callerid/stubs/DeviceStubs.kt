/*
 * Stand-in for the phone's own data under Robolectric: registers the contacts provider and the
 * call log provider stand-ins (ContactsProviderStub, CallLogProviderStub) and fills them from
 * stubs/device/seed.tsv (path overridable with -Dcallerid.device.seed). Robolectric forgets
 * providers after each test, so tests call install in @Before and get fresh, seeded copies.
 */
package com.zaltaren.callerid.stubs

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import org.robolectric.Robolectric
import java.io.File

object DeviceStubs {
    private const val SEED_PROPERTY = "callerid.device.seed"

    fun install(context: Context) {
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        Robolectric.setupContentProvider(CallLogProviderStub::class.java, CallLog.AUTHORITY)
        val resolver = context.contentResolver
        val now = System.currentTimeMillis()
        val rows = File(System.getProperty(SEED_PROPERTY) ?: "stubs/device/seed.tsv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('\t') }
        for (row in rows.filter { it[0] == "contact" }) {
            val raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!
            fun data(mimetype: String, vararg values: Pair<String, String>) = resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                put(ContactsContract.Data.RAW_CONTACT_ID, raw.lastPathSegment!!.toLong())
                put(ContactsContract.Data.MIMETYPE, mimetype)
                values.forEach { (k, v) -> put(k, v) }
            })
            data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to row[1])
            row[2].split(',').forEach { data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to it, Phone.TYPE to Phone.TYPE_MOBILE.toString()) }
            row.getOrNull(3)?.takeIf { it.isNotBlank() }?.let { data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to it) }
        }
        for (row in rows.filter { it[0] == "call" }) {
            // As on a phone, the call log keeps the name the contacts held at the time of the call.
            val name = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(row[1])),
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
            resolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, row[1])
                put(CallLog.Calls.TYPE, row[2].toInt())
                put(CallLog.Calls.DATE, now - row[3].toLong() * 60_000)
                put(CallLog.Calls.DURATION, row[4].toLong())
                put(CallLog.Calls.PHONE_ACCOUNT_ID, row.getOrNull(5))
                put(CallLog.Calls.CACHED_NAME, name)
            })
        }
    }
}
