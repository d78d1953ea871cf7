package com.zaltaren.callerid.overlay

import android.util.Log
import com.zaltaren.callerid.database.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallerOverlayService.lookupCaller(lookupId: Int, phoneNumber: String) {
    try {
        var user = withContext(Dispatchers.IO) { userLookup(phoneNumber) }
        if (user == null) {
            // On a local miss, sync this number and read it again; user stays null if the sync
            // finds nothing.
            withContext(Dispatchers.IO) { userSync(phoneNumber) }
            user = withContext(Dispatchers.IO) { userReload(phoneNumber) }
        }
        // A newer lookup has started since this one; drop the stale result.
        if (lookupId != currentLookupId) return

        currentPhoneNumber = phoneNumber
        currentUser = user
        compactOverlayDismissed = false
        showCompactOverlay(phoneNumber, user)
    } catch (e: Exception) {
        Log.e("CallerOverlayService", "Caller lookup failed", e)
        // Failures get the same staleness check, then still show the overlay, just without caller
        // details.
        if (lookupId != currentLookupId) return

        currentPhoneNumber = phoneNumber
        currentUser = null
        compactOverlayDismissed = false
        showCompactOverlay(phoneNumber, user = null)
    }
}
