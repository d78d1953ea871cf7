package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.database.User

/**
 * Same repository call as findUserByNumber. The result is nullable and must be handled.
 */
suspend fun fetchUserByNumber(service: CallerOverlayService, phoneNumber: String): User? {
    return service.repository.getUserByNumber(phoneNumber)
}
