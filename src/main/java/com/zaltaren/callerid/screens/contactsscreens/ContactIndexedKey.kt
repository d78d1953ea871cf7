/*
 * Computes each list index's key from the index and the contact there.
 */
package com.zaltaren.callerid.screens.contactsscreens

class ContactIndexedKey(
    private val key: (Int, Contact) -> Any,
    private val items: List<Contact>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
