/*
 * Turns an (index, group) key function into an index-only one by looking up items[index].
 */
package com.zaltaren.callerid.screens.calllogscreens

internal class ItemsIndexedKey(
    private val key: (Int, List<EnrichedCallLog>) -> Any,
    private val items: List<List<EnrichedCallLog>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
