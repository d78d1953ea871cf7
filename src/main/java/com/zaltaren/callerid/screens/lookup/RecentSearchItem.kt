/*
 * Immutable record of a searched name, number and status text, compared by value.
 */
package com.zaltaren.callerid.screens.lookup

data class RecentSearchItem(
    val name: String,
    val number: String,
    val status: String
)
