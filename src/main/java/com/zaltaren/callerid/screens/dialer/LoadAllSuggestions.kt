/*
 * Builds the dialer's suggestion list from contacts and, with read permission, the call log,
 * skipping any number already added. It then sorts the result and passes it to onResult once. The
 * list and the set of seen numbers are shared by both sources, so the order in which entries are
 * added decides which copy of a repeated number is kept.
 */
package com.zaltaren.callerid.screens.dialer

import android.content.Context
import android.util.Log
import com.zaltaren.callerid.screens.calllogscreens.CallLogReader
import com.zaltaren.callerid.screens.contactsscreens.loadContactsWithImages

suspend fun loadAllSuggestions(
    context: Context,
    hasReadPermission: Boolean,
    onResult: (List<DialerSuggestion>) -> Unit
) {

    val suggestions = mutableListOf<DialerSuggestion>()
    val seenNumbers = mutableSetOf<String>()

    loadContactsWithImages(context) { contacts ->

        contacts.forEach { contact ->

            val number = contact.number

            // A number that shows up more than once keeps only the first entry added for it.
            if (!seenNumbers.contains(number)) {
                seenNumbers.add(number)

                suggestions.add(
                    DialerSuggestion(
                        name = contact.name,
                        number = contact.number,
                        type = SuggestionType.CONTACT,
                        photoUri = contact.photoUri,
                        iconColor = contact.iconColor,
                        iconBgColor = contact.iconBgColor
                    )
                )
            }
        }
    }

    if (hasReadPermission) {
        try {

            val recentCalls = CallLogReader.getCallLogs(context)

            recentCalls.forEach { call ->

                val number = call.number

                // Call log entries with an empty number are dropped. An entry with no name uses
                // its number as the name.
                if (number.isNotEmpty() && !seenNumbers.contains(number)) {
                    seenNumbers.add(number)

                    suggestions.add(
                        DialerSuggestion(
                            name = call.name.ifEmpty { number },
                            number = number,
                            type = SuggestionType.CALL_LOG,
                            callType = call.callType,
                            callTime = call.callTime
                        )
                    )
                }
            }

        } catch (e: Exception) {
            // A failure while reading the call log is only logged, so the contacts added so far
            // are still returned.
            Log.e("DialerScreen", "Error loading call logs: ${e.message}")
        }
    }

    // Contacts sort before call log entries, and each group is ordered by the case-sensitive
    // string order of the name. For example, contacts "alice" and "Bob" plus a logged "Ann" come
    // out as Bob, alice, Ann.
    suggestions.sortWith(
        compareBy(
            { if (it.type == SuggestionType.CONTACT) 0 else 1 },
            { it.name }
        )
    )

    onResult(suggestions)
}
