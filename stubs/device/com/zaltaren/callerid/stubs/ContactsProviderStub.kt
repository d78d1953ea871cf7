/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), for runs under
 * Robolectric, which has none. It is not the system provider: an in-memory SQLite database with
 * contacts, raw contacts and data rows, serving the URIs the app uses: contacts, contacts/#,
 * raw_contacts, raw_contacts/#, data, data/#, data/phones, data/emails and phone_lookup/<number>,
 * with their usual column names; inserts, updates, deletes and applyBatch. Selections and sort
 * orders run as SQL over those columns. Each raw contact makes its own contact (no joining of
 * duplicates); a contact's name comes from its StructuredName row, else its first number.
 */
package com.zaltaren.callerid.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import java.io.File
import java.io.FileNotFoundException

class ContactsProviderStub : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_uri TEXT, photo_thumb_uri TEXT, starred INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT, starred INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0, " +
            (1..14).joinToString("") { "data$it TEXT, " } + "data15 BLOB)")
        // photo_id is always NULL and display_name_alt repeats display_name here, whereas the
        // system provider points photo_id at the contact's Photo data row and gives
        // display_name_alt in family-name-first order. The lookup key is just the contact id as
        // text, and no contacts/lookup URI resolves it.
        db.execSQL("CREATE VIEW v_contacts AS SELECT c._id AS _id, c.display_name AS display_name, c.display_name AS display_name_alt, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, NULL AS photo_id, CAST(c._id AS TEXT) AS lookup, c.starred AS starred, " +
            "EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '$PHONE') AS has_phone_number FROM contacts c")
        db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type, r.account_name AS account_name, " +
            "c.display_name AS display_name, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, NULL AS photo_id, CAST(c._id AS TEXT) AS lookup, c.starred AS starred " +
            "FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id")
        db.execSQL("CREATE VIEW v_phone_lookup AS SELECT contact_id AS _id, contact_id, display_name, photo_uri, photo_thumb_uri, photo_id, lookup, starred, 1 AS has_phone_number, " +
            "data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, _id AS data_id FROM v_data WHERE mimetype = '$PHONE'")
        return true
    }

    /**
     * getType gives null for every URI in this stub, whereas the system contacts provider answers
     * with each URI's MIME type, such as Contacts.CONTENT_TYPE for contacts.
     */
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val (view, where, args) = when (matcher.match(uri)) {
            CONTACTS -> Triple("v_contacts", null, emptyList())
            CONTACT_ID -> Triple("v_contacts", "_id = ?", listOf(uri.lastPathSegment!!))
            RAW_CONTACTS -> Triple("raw_contacts", null, emptyList())
            RAW_CONTACT_ID -> Triple("raw_contacts", "_id = ?", listOf(uri.lastPathSegment!!))
            DATA -> Triple("v_data", null, emptyList())
            DATA_ID, PHONE_ID, EMAIL_ID -> Triple("v_data", "_id = ?", listOf(uri.lastPathSegment!!))
            PHONES -> Triple("v_data", "mimetype = ?", listOf(PHONE))
            EMAILS -> Triple("v_data", "mimetype = ?", listOf(EMAIL))
            PHONE_LOOKUP -> lookupClause(uri.lastPathSegment ?: "")
            else -> return null
        }
        val sql = listOfNotNull(selection?.takeIf { it.isNotBlank() }?.let { "($it)" }, where).joinToString(" AND ").ifEmpty { null }
        return db.query(view, projection, sql, ((selectionArgs?.toList() ?: emptyList()) + args).toTypedArray(), null, null, sortOrder, uri.getQueryParameter("limit"))
    }

    /** PhoneLookup matches numbers the way the phone app does: PhoneNumberUtils.compare. */
    private fun lookupClause(number: String): Triple<String, String, List<String>> {
        val ids = mutableListOf<String>()
        db.rawQuery("SELECT data_id, number FROM v_phone_lookup", null).use {
            while (it.moveToNext()) if (PhoneNumberUtils.compare(it.getString(1), number)) ids += it.getString(0)
        }
        return Triple("v_phone_lookup", "data_id IN (${ids.joinToString(",") { "?" }})", ids)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val v = ContentValues(values ?: ContentValues())
        val id = when (matcher.match(uri)) {
            RAW_CONTACTS -> {
                val contactId = db.insertOrThrow("contacts", null, ContentValues().apply { put("starred", v.getAsInteger("starred") ?: 0) })
                v.put("contact_id", contactId)
                db.insertOrThrow("raw_contacts", null, v)
            }
            DATA, PHONES, EMAILS -> {
                when (matcher.match(uri)) { PHONES -> v.put("mimetype", PHONE); EMAILS -> v.put("mimetype", EMAIL) }
                db.insertOrThrow("data", null, v)
            }
            else -> throw UnsupportedOperationException("insert $uri")
        }
        refreshContacts()
        return ContentUris.withAppendedId(uri, id).also { notifyChange() }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, ids) = target(uri, selection, selectionArgs)
        if (ids.isEmpty() || values == null || values.size() == 0) return 0
        val n = db.update(table, values, "_id IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray())
        // Starring passes only from raw contacts up to their contact. An update of starred through
        // contacts or contacts/# changes the contacts row alone, whereas the system provider also
        // sets it on that contact's raw contacts.
        if (table == "raw_contacts" && values.containsKey("starred")) {
            db.execSQL("UPDATE contacts SET starred = (SELECT MAX(starred) FROM raw_contacts r WHERE r.contact_id = contacts._id)")
        }
        refreshContacts()
        return n.also { notifyChange() }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, ids) = target(uri, selection, selectionArgs)
        if (ids.isEmpty()) return 0
        val inIds = "IN (${ids.joinToString(",") { "?" }})"
        val args = ids.toTypedArray()
        when (table) {
            "contacts" -> {
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id $inIds)", args)
                db.delete("raw_contacts", "contact_id $inIds", args)
            }
            "raw_contacts" -> db.delete("data", "raw_contact_id $inIds", args)
        }
        // Rows are removed outright here and deleted is never set, whereas the system provider
        // marks raw contacts of a synced account as deleted unless the caller is a sync adapter.
        val n = db.delete(table, "_id $inIds", args)
        db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)")
        refreshContacts()
        return n.also { notifyChange() }
    }

    /** The table a write goes to and the ids of the rows it touches (the selection runs on the URI's view). */
    private fun target(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String, List<String>> {
        val table = when (matcher.match(uri)) {
            CONTACTS, CONTACT_ID -> "contacts"
            RAW_CONTACTS, RAW_CONTACT_ID -> "raw_contacts"
            DATA, DATA_ID, PHONES, PHONE_ID, EMAILS, EMAIL_ID -> "data"
            else -> throw UnsupportedOperationException("write $uri")
        }
        val ids = mutableListOf<String>()
        query(uri, arrayOf("_id"), selection, selectionArgs, null)?.use { while (it.moveToNext()) ids += it.getString(0) }
        return table to ids
    }

    /** Names and photo URIs of contacts follow their data rows, as the system provider's do. */
    private fun refreshContacts() {
        fun first(mimetype: String, column: String) = "(SELECT $column FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id " +
            "WHERE r.contact_id = contacts._id AND d.mimetype = '$mimetype' ORDER BY d.is_super_primary DESC, d._id LIMIT 1)"
        val structured = first(NAME, "COALESCE(d.data1, NULLIF(TRIM(COALESCE(d.data2, '') || ' ' || COALESCE(d.data3, '')), ''))")
        val photo = first(PHOTO, "CASE WHEN d.data15 IS NOT NULL THEN r.contact_id END")
        db.execSQL("UPDATE contacts SET display_name = COALESCE($structured, ${first(PHONE, "d.data1")}, ${first(EMAIL, "d.data1")}), " +
            "photo_uri = (SELECT 'content://$AUTHORITY/contacts/' || $photo || '/display_photo'), " +
            "photo_thumb_uri = (SELECT 'content://$AUTHORITY/contacts/' || $photo || '/photo')")
    }

    /** contacts/#/photo and contacts/#/display_photo: the contact's Photo row (data15). */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Both photo and display_photo serve the data15 thumbnail bytes, whereas the system
        // provider serves display_photo from its separate full-size photo store.
        if (matcher.match(uri) != CONTACT_PHOTO) throw FileNotFoundException(uri.toString())
        val bytes = db.rawQuery("SELECT d.data15 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = ? AND d.mimetype = ? AND d.data15 IS NOT NULL",
            arrayOf(uri.pathSegments[1], PHOTO)).use { if (it.moveToFirst()) it.getBlob(0) else null } ?: throw FileNotFoundException(uri.toString())
        val file = File.createTempFile("contact-photo", ".img").apply { writeBytes(bytes); deleteOnExit() }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private fun notifyChange() = context?.contentResolver?.notifyChange(ContactsContract.AUTHORITY_URI, null)

    companion object {
        private const val AUTHORITY = ContactsContract.AUTHORITY
        private const val PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        private const val EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        private const val NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        private const val PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
        private const val CONTACTS = 1
        private const val CONTACT_ID = 2
        private const val CONTACT_PHOTO = 3
        private const val RAW_CONTACTS = 4
        private const val RAW_CONTACT_ID = 5
        private const val DATA = 6
        private const val DATA_ID = 7
        private const val PHONES = 8
        private const val PHONE_ID = 9
        private const val EMAILS = 10
        private const val EMAIL_ID = 11
        private const val PHONE_LOOKUP = 12

        private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "contacts", CONTACTS)
            addURI(AUTHORITY, "contacts/#", CONTACT_ID)
            addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO)
            addURI(AUTHORITY, "contacts/#/display_photo", CONTACT_PHOTO)
            addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS)
            addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID)
            addURI(AUTHORITY, "data", DATA)
            addURI(AUTHORITY, "data/#", DATA_ID)
            addURI(AUTHORITY, "data/phones", PHONES)
            addURI(AUTHORITY, "data/phones/#", PHONE_ID)
            addURI(AUTHORITY, "data/emails", EMAILS)
            addURI(AUTHORITY, "data/emails/#", EMAIL_ID)
            addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP)
        }
    }
}
