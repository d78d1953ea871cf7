/*
 * Marks which source a dialer suggestion came from: saved contacts or call history.
 */
package com.zaltaren.callerid.screens.dialer

enum class SuggestionType { CONTACT, CALL_LOG }
