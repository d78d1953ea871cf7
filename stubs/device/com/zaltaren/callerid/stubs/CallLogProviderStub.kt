/*
 * Stand-in for the device's call log provider (authority call_log), for runs under Robolectric,
 * which has none. It is not the system provider: an in-memory SQLite table with CallLog.Calls'
 * columns behind calls and calls/#, for queries (selection, sort order, "limit" parameter),
 * inserts, updates and deletes.
 */
package com.zaltaren.callerid.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CallLog

class CallLogProviderStub : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER, " +
            "type INTEGER, features INTEGER NOT NULL DEFAULT 0, new INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0, countryiso TEXT, geocoded_location TEXT, " +
            "subscription_component_name TEXT, subscription_id TEXT, name TEXT, numbertype INTEGER, numberlabel TEXT, lookup_uri TEXT, matched_number TEXT, " +
            "normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, formatted_number TEXT)")
        return true
    }

    /**
     * getType gives null for every URI in this stub, whereas the system call log provider answers
     * with the calls directory or single-call MIME type.
     */
    override fun getType(uri: Uri): String? = null

    /** The selection of a URI plus the id of calls/#. */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>> {
        val args = selectionArgs?.toList() ?: emptyList()
        val sel = selection?.takeIf { it.isNotBlank() }?.let { "($it)" }
        return when (matcher.match(uri)) {
            CALLS -> sel to args.toTypedArray()
            CALL_ID -> listOfNotNull(sel, "_id = ?").joinToString(" AND ") to (args + uri.lastPathSegment!!).toTypedArray()
            else -> throw UnsupportedOperationException("call log $uri")
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.query("calls", projection, sel, args, null, null, sortOrder, uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY))
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        if (matcher.match(uri) != CALLS) throw UnsupportedOperationException("insert $uri")
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insertOrThrow("calls", null, values ?: ContentValues())).also { notifyChange() }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.update("calls", values, sel, args).also { if (it > 0) notifyChange() }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Like the system provider, a delete needs WRITE_CALL_LOG.
        context!!.enforceCallingOrSelfPermission(android.Manifest.permission.WRITE_CALL_LOG, "call log delete")
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.delete("calls", sel, args).also { if (it > 0) notifyChange() }
    }

    private fun notifyChange() = context?.contentResolver?.notifyChange(CallLog.Calls.CONTENT_URI, null)

    companion object {
        private const val CALLS = 1
        private const val CALL_ID = 2
        // Only calls and calls/# are matched, so calls/filter/<number>, which the system provider
        // serves through CONTENT_FILTER_URI, ends in UnsupportedOperationException here.
        private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(CallLog.AUTHORITY, "calls", CALLS)
            addURI(CallLog.AUTHORITY, "calls/#", CALL_ID)
        }
    }
}
