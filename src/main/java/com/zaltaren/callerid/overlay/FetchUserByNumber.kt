/*
 * Resolves a phone number to a stored User, or null, through the service's repository, suspending
 * until the repository answers.
 */
package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.database.User

suspend fun fetchUserByNumber(service: CallerOverlayService, phoneNumber: String): User? {
    return service.repository.getUserByNumber(phoneNumber)
}

@JvmName("fetchUserByNumberExtension") // the function above has the same JVM signature
private suspend fun CallerOverlayService.fetchUserByNumber(phoneNumber: String): User? {
    // Same lookup as the public function, reachable only inside this file as a call on the
    // service.
    return repository.getUserByNumber(phoneNumber)
}
