/*
 * Asks the repository to look up and update a caller known only by number.
 */
package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.screens.contactsscreens.Contact

suspend fun lookupCaller(service: CallerOverlayService, phoneNumber: String) {
    // Only the number and the "overlay" source are filled; the name is empty and the rest null.
    val contact = Contact("", phoneNumber, null, null, null, "overlay")
    service.repository.lookupAndUpdateContact(contact, "overlay")
}
