/*
 * Turns an index-only key lookup into a call with both the index and its item.
 */
package com.zaltaren.callerid.screens.dialer

class IndexedItemKey(
    private val key: (index: Int, item: DialerSuggestion) -> Any,
    private val items: List<DialerSuggestion>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
