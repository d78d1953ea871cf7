/*
 * Keeps a history of looked-up numbers as a single JSON array string in private shared
 * preferences. Saving loads the stored list, rebuilds it and writes it back whole. Loading parses
 * each object into an item, and clearing removes the key so that a later load returns an empty
 * list.
 */
package com.zaltaren.callerid.screens.lookup

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

private const val PREFS_RECENT_SEARCHES = "recent_searches_prefs"
private const val KEY_RECENT_SEARCHES = "recent_searches"
private const val MAX_RECENT_SEARCHES = 10

/**
 * Newest first. A number searched again moves to the top with its latest name and status, and only
 * the last MAX_RECENT_SEARCHES numbers are kept.
 */
fun saveRecentSearch(context: Context, name: String, number: String, status: String) {
    // Example: with [B, A] stored, saving A gives [A, B], because the filter drops the older A.
    // With ten stored and a new number, take below drops the last and oldest entry.
    val items = listOf(RecentSearchItem(name, number, status)) +
            loadRecentSearches(context).filter { it.number != number }
    val array = JSONArray()
    items.take(MAX_RECENT_SEARCHES).forEach {
        array.put(JSONObject().put("name", it.name).put("number", it.number).put("status", it.status))
    }
    context.getSharedPreferences(PREFS_RECENT_SEARCHES, Context.MODE_PRIVATE)
        .edit().putString(KEY_RECENT_SEARCHES, array.toString()).apply()
}

fun loadRecentSearches(context: Context): List<RecentSearchItem> {
    val json = context.getSharedPreferences(PREFS_RECENT_SEARCHES, Context.MODE_PRIVATE)
        .getString(KEY_RECENT_SEARCHES, null) ?: return emptyList()
    val array = JSONArray(json)
    return (0 until array.length()).map {
        val item = array.getJSONObject(it)
        RecentSearchItem(item.getString("name"), item.getString("number"), item.getString("status"))
    }
}

fun clearRecentSearches(context: Context) {
    context.getSharedPreferences(PREFS_RECENT_SEARCHES, Context.MODE_PRIVATE)
        .edit().remove(KEY_RECENT_SEARCHES).apply()
}
