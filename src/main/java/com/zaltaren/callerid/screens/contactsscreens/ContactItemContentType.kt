package com.zaltaren.callerid.screens.contactsscreens

class ContactItemContentType(
    private val items: List<Contact>
) : (Int) -> Any? {
    // No content type is set; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, although the result is null.
        items[index]
        return null
    }
}
