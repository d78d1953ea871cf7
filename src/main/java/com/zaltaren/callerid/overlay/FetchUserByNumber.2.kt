package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.database.User

/**
 * Suspends, so call it from a coroutine; the result may be null.
 */
private suspend fun CallerOverlayService.fetchUserByNumber(phoneNumber: String): User? {
    return repository.getUserByNumber(phoneNumber)
}
