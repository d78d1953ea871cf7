/*
 * Launches a background lookup to update the contact for a caller's number.
 */
package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.screens.contactsscreens.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun CallerOverlayService.lookupCallerContact(phoneNumber: String) {
    val basicContact = Contact(
        name = "",
        number = phoneNumber,
        from = "overlay"
    )

    // Runs on the IO dispatcher, so this function returns at once without awaiting the lookup.
    CoroutineScope(Dispatchers.IO).launch {
        repository.lookupAndUpdateContact(basicContact, from = "overlay")
    }
}
