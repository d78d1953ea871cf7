package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.screens.contactsscreens.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun CallerOverlayService1.lookupCallerContact(phoneNumber: String) {
    // Only the number and the overlay tag source are filled in.
    val basicContact = Contact(
        id = "",
        phoneNumber = phoneNumber,
        tagSource = "overlay"
    )

    // Starts the lookup on IO and returns without waiting for it.
    CoroutineScope(Dispatchers.IO).launch {
        repository.lookupAndUpdateContact(basicContact, tag = "overlay")
    }
}
