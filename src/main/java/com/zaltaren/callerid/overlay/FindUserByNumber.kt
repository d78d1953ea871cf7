/*
 * Resolves a phone number to a User, or null, via the service's repository.
 */
package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.database.User

suspend fun findUserByNumber(service: CallerOverlayService, phoneNumber: String): User? {
    return service.repository.getUserByNumber(phoneNumber)
}
