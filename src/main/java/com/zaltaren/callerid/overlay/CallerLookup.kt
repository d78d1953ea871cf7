package com.zaltaren.callerid.overlay

import android.util.Log
import com.zaltaren.callerid.database.User
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one caller lookup. A result is applied only if lookupId still equals currentLookupId, so a
 * slower, older lookup never overwrites a newer one.
 */
internal suspend fun CallerOverlayService.lookupCaller(
    lookupId: Int,
    phoneNumber: String
) {
    try {
        var user: User? = withContext(Dispatchers.IO) {
            fetchUserByNumber(this@lookupCaller, phoneNumber)
        }
        Log.d("CallerOverlayService", "Local user: $user")

        if (user == null) {
            // On a local miss, sync this number and read it again; user stays null if the sync
            // finds nothing.
            Log.d("CallerOverlayService", "Number not found locally. Calling API...")
            withContext(Dispatchers.IO) {
                lookupCaller(this@lookupCaller, phoneNumber)
            }
            // The user is read again through getUserByNumber after the API call, because the
            // API lookup only writes the row and returns nothing.
            user = withContext(Dispatchers.IO) {
                repository.getUserByNumber(phoneNumber)
            }
            Log.d("CallerOverlayService", "User after API: $user")
        }

        // A newer lookup has started meanwhile; drop this result.
        if (lookupId != currentLookupId) return

        currentPhoneNumber = phoneNumber
        currentUser = user
        // Clears any earlier dismissal so the overlay appears for the new result.
        compactOverlayDismissed = false
        showCompactOverlay(phoneNumber, user)
    } catch (lookupError: Exception) {
        // A cancelled scope (the service stopping) is no failure: nothing is shown.
        if (lookupError is CancellationException) throw lookupError
        Log.e("CallerOverlayService", "Caller lookup failed", lookupError)
        // Failures get the same staleness check, then still show the overlay, just without caller
        // details.
        if (lookupId != currentLookupId) return

        currentPhoneNumber = phoneNumber
        currentUser = null
        compactOverlayDismissed = false
        showCompactOverlay(phoneNumber, null)
    }
}
