/*
 * Content-type function for a lazy list: it indexes the item list, then always returns null.
 */
package com.zaltaren.callerid.screens.calllogscreens

class CallHistoryContentTypeLambda(
    private val items: List<CallLogItem>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
