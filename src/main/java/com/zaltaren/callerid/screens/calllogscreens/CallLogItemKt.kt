/*
 * Turns a call-log row into an EnrichedCallLog, adding address, spam, reports, images and source
 * from a cached User when one is given.
 */
package com.zaltaren.callerid.screens.calllogscreens

import com.zaltaren.callerid.database.User

fun CallLogItem.toEnrichedCallLog(cachedUser: User? = null) = if(null != cachedUser){
    // A null or empty cached name falls back to the row's own name, and the result is marked
    // enriched.
    EnrichedCallLog(
        name = cachedUser.name?.takeIf { it.isNotEmpty() } ?: this.name,
        number = this.number,
        callType = this.callType,
        callTime = this.callTime,
        image = this.image,
        localimageurl = cachedUser.localimageurl,
        onlineimageurl = cachedUser.onlineimageurl,
        address = cachedUser.address,
        spam = cachedUser.spam,
        reports = cachedUser.reports,
        from = cachedUser.from,
        isEnriched = true,
        callDuration = this.callDuration,
        simSlot = simSlot
    )
}else{
    // Without a cached user, any field not passed here keeps EnrichedCallLog's default.
    EnrichedCallLog(
        name = this.name,
        number = this.number,
        callType = this.callType,
        callTime = this.callTime,
        image = this.image,
        callDuration = this.callDuration,
        simSlot = simSlot
    )
}
