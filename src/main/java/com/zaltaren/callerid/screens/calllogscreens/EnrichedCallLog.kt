package com.zaltaren.callerid.screens.calllogscreens

/**
 * One call-log entry joined with what the users table knows about its number. isEnriched is true
 * only when a cached user was found (see toEnrichedCallLog).
 */
data class EnrichedCallLog(
    val name: String,
    val number: String,
    val callType: Int,
    val callTime: Long,
    val image: String = "",
    val localimageurl: String = "",
    val onlineimageurl: String = "",
    val address: String? = "",
    val spam: Boolean = false,
    val reports: Int = 0,
    val from: String = "",
    val isEnriched: Boolean = false,
    val callDuration: Long = 0,
    val simSlot: Int = 1
) {
    /** The image loaders read the stored local image under this name. */
    val localImagePath: String
        get() = localimageurl
}
