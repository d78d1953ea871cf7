package com.zaltaren.callerid.screens.calllogscreens

// All rows share the same (null) content type.
internal class ItemsIndexedContentType(
    private val items: List<List<EnrichedCallLog>>
) : (Int) -> Any? {
    /**
     * items[index] still throws for an out-of-range index before returning null.
     */
    override fun invoke(index: Int) = items[index].let { null }
}
