/*
 * Supplies a content type for each suggestion index.
 */
package com.zaltaren.callerid.screens.dialer

class IndexedContentType(
    private val items: List<DialerSuggestion>,
) : (Int) -> Any? {

    /**
     * Every index gets null, and the lookup throws for an index outside the list.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
