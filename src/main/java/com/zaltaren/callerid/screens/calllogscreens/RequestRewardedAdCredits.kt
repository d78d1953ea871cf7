/*
 * Asks the server to grant rewarded-ad credits for the stored auth token, then hands the response
 * to handleRewardResponse. A missing or empty token stops early with a log-in toast. Any exception
 * thrown along the way ends in a connection-error toast. Each UI update is switched to
 * Dispatchers.Main, so the caller may run this on any dispatcher.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.api.AdsRewardRequest
import com.zaltaren.callerid.api.AdsRewardResponse
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.screens.authscreens.getAuthToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

suspend fun requestRewardedAdCredits(
    context: Context,
    scope: CoroutineScope,
    toastMessage: MutableState<String>,
    credits: MutableIntState
) {
    try {
        val authToken: String? =
            getAuthToken(context)

        // isNullOrEmpty catches both a null and an empty token, so no adsReward request is sent
        // without one.
        if (authToken.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                showLoginAgainToast(
                    scope,
                    toastMessage
                )
            }
            return
        }

        val response: Response<AdsRewardResponse> =
            RetrofitClient.api.adsReward(
                AdsRewardRequest(authToken)
            )

        withContext(Dispatchers.Main) {
            handleRewardResponse(
                response = response,
                context = context,
                credits = credits,
                scope = scope,
                toastMessage = toastMessage
            )
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showConnectionErrorToast(
                scope,
                toastMessage
            )
        }
    }
}
