/*
 * Turns an (index, item) key function into an index-only one by looking up the item.
 */
package com.zaltaren.callerid.screens.calllogscreens

class CallHistoryKeyLambda(
    private val key: (Int, CallLogItem) -> Any,
    private val items: List<CallLogItem>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
