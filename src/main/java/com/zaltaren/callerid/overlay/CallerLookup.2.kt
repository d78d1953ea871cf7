package com.zaltaren.callerid.overlay

import android.util.Log
import com.zaltaren.callerid.database.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one caller lookup. A result is applied only if lookupId still equals currentLookupId, so a
 * slower, older lookup never overwrites a newer one.
 */
internal suspend fun CallerOverlayService1.lookupCaller(
    lookupId: Int,
    phoneNumber: String
) {
    try {
        var user: User? = withContext(Dispatchers.IO) {
            lookupLocalUser(phoneNumber)
        }
        Log.d("CallerOverlayService", "Local user: $user")

        if (user == null) {
            Log.d("CallerOverlayService", "Number not found locally. Calling API...")
            withContext(Dispatchers.IO) {
                lookupUserApi(phoneNumber)
            }
            // The user is read again through refreshUser after the API call, rather than taken
            // from lookupUserApi directly.
            user = withContext(Dispatchers.IO) {
                refreshUser(phoneNumber)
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
        Log.e("CallerOverlayService", "Caller lookup failed", lookupError)
        // Same staleness check as the success path.
        if (lookupId != currentLookupId) return

        currentPhoneNumber = phoneNumber
        currentUser = null
        compactOverlayDismissed = false
        showCompactOverlay(phoneNumber, null)
    }
}
