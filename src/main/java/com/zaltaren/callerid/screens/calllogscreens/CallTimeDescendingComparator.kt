package com.zaltaren.callerid.screens.calllogscreens

/**
 * Comparator for sorting call logs by time in descending order (most recent first).
 */
class CallTimeDescendingComparator : Comparator<CallLogItem> {
    /**
     * Arguments are swapped so later times sort first; equal times compare as 0.
     */
    override fun compare(a: CallLogItem, b: CallLogItem): Int {
        return b.callTime.compareTo(a.callTime)
    }
}
