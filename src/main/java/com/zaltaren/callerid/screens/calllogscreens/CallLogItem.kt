/*
 * One call-log entry; if callTime, duration or slot are not given, callTime is the moment of
 * creation, duration is zero and the slot is SIM1.
 */
package com.zaltaren.callerid.screens.calllogscreens

data class CallLogItem(
    val name: String,
    val number: String,
    val callType: Int, // 1=INCOMING, 2=OUTGOING, 3=MISSED, 4=VOICEMAIL, 5=REJECTED, 6=BLOCKED
    val image: String,
    val callTime: Long = System.currentTimeMillis(),
    val callDuration: Long = 0,
    val simSlot: Int = 1 // 1=SIM1, 2=SIM2
) {
    /**
     * Named codes for callType, matching the platform's call-log TYPE values.
     */
    companion object {
        const val INCOMING_TYPE = 1
        const val OUTGOING_TYPE = 2
        const val MISSED_TYPE = 3
        const val VOICEMAIL_TYPE = 4
        const val REJECTED_TYPE = 5
        const val BLOCKED_TYPE = 6
    }
}
