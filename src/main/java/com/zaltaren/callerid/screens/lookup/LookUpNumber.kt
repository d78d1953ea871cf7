/*
 * Finds a contact for a phone number and opens its card. A number already stored skips the remote
 * lookup; otherwise the lookup runs and the stored row is read back. Both paths update Compose
 * state on the main thread and show the interstitial only while interstitialShown is false. A
 * missing or unidentified result sets errorMessage instead.
 */
package com.zaltaren.callerid.screens.lookup

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.screens.contactsscreens.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun lookUpNumber(
    repository: ContactRepository,
    number: String,
    context: Context,
    isLoading: MutableState<Boolean>,
    credits: MutableIntState,
    recentSearches: MutableState<List<RecentSearchItem>>,
    interstitialShown: MutableState<Boolean>,
    navController: NavController,
    errorMessage: MutableState<String?>
) {
    // The repository read and the lookup below run on the caller's dispatcher; only the state
    // writes switch to Main.
    val localContact = repository.getUserByNumber(number)
    if (localContact != null) {
        // Saved before loadRecentSearches below, so the reloaded list includes this number; spam
        // becomes "spam", anything else "safe".
        saveRecentSearch(context, localContact.name, number, if (localContact.spam) "spam" else "safe")
        withContext(Dispatchers.Main) {
            isLoading.value = false
            credits.intValue = getCredits(context)
            recentSearches.value = loadRecentSearches(context)
            // The flag is set before the ad shows, so later lookups navigate directly. Navigation
            // runs in the lambda given to showInterstitial, not right away.
            if (!interstitialShown.value) {
                interstitialShown.value = true
                AdManager.showInterstitial(context, "ca-app-pub-0000000000000000/0000000000") {
                    navigateToCard(navController, localContact.name, localContact.number)
                }
            } else {
                navigateToCard(navController, localContact.name, localContact.number)
            }
        }
        // Returning here skips the remote lookup for a number already stored.
        return
    }

    // Not stored yet: run a lookup, then read back the stored result.
    val dummyContact = Contact(
        name = "",
        number = number,
        from = "lookup"
    )
    // The lookup stores its result. A number the server does not know is stored too, unidentified,
    // to stamp the request time; reading back nothing or that row leads to the error.
    repository.lookupAndUpdateContact(dummyContact, "lookup")
    val updatedContact = repository.getUserByNumber(number)
    withContext(Dispatchers.Main) {
        isLoading.value = false
        // Unlike the stored path, credits and recent searches are refreshed only when the row came
        // back identified.
        if (updatedContact != null && updatedContact.identified) {
            credits.intValue = getCredits(context)
            saveRecentSearch(context, updatedContact.name, number, if (updatedContact.spam) "spam" else "safe")
            recentSearches.value = loadRecentSearches(context)
            if (!interstitialShown.value) {
                interstitialShown.value = true
                AdManager.showInterstitial(context, "ca-app-pub-0000000000000000/0000000000") {
                    navigateToCard(navController, updatedContact.name, updatedContact.number)
                }
            } else {
                navigateToCard(navController, updatedContact.name, updatedContact.number)
            }
        } else {
            // isLoading was cleared before this check, so loading ends on both outcomes.
            errorMessage.value = "Unable to look up this number. Please try again."
        }
    }
}
