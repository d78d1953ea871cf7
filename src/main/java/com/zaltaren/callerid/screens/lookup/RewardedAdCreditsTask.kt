/*
 * Claims rewarded-ad credits by reading the stored auth token, calling the reward endpoint and
 * passing the reply to handleRewardResponse. Every UI update switches to the Main dispatcher.
 */
package com.zaltaren.callerid.screens.lookup

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.api.AdsRewardRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.screens.authscreens.getAuthToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This suspends, and the network call runs on whatever dispatcher the caller uses.
 */
internal suspend fun requestRewardedAdCredits(
    context: Context,
    scope: CoroutineScope,
    toastMessage: MutableState<String?>,
    credits: MutableIntState
) {
    try {
        val authToken = getAuthToken(context)

        // Without a stored token the reward cannot be claimed on the server
        if (authToken.isNullOrEmpty()) {
            withContext(Dispatchers.Main) { showLoginAgainToast(scope, toastMessage) }
            return
        }

        val response = RetrofitClient.api.adsReward(AdsRewardRequest(authToken))

        withContext(Dispatchers.Main) {
            handleRewardResponse(response, context, credits, scope, toastMessage)
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) { showConnectionErrorToast(scope, toastMessage) }
    }
}
