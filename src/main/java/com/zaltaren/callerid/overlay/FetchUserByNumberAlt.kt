/*
 * Suspends on the service's repository to find the user for a number.
 */
package com.zaltaren.callerid.overlay

import com.zaltaren.callerid.database.User

private suspend fun CallerOverlayService.fetchUserByNumber(phoneNumber: String): User? {
    return repository.getUserByNumber(phoneNumber)
}
