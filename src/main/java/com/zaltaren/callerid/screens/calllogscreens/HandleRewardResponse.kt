/*
 * Turns a Retrofit adsReward response into UI and stored credit state. A 2xx response whose body
 * is present with success true passes total_credits to setCredits and saveCredits and toasts
 * added_credits. A null body or false success, and a non-2xx status, each get their own failure
 * toast.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.api.AdsRewardResponse
import com.zaltaren.callerid.screens.authscreens.saveCredits

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

fun handleRewardResponse(
    response: Response<AdsRewardResponse>,
    context: Context,
    credits: MutableIntState,
    scope: CoroutineScope,
    toastMessage: MutableState<String>
) {
    if (response.isSuccessful) {
        val body: AdsRewardResponse? = response.body()

        if (body != null && body.success) {
            // The server's total replaces the count, and added_credits appears only in the toast.
            setCredits(credits, body.total_credits)

            saveCredits(context, body.total_credits)

            showToast(
                scope,
                toastMessage,
                "+${body.added_credits} credits added"
            )
        } else {
            showToast(
                scope,
                toastMessage,
                "Unable to add credits."
            )
        }
    } else {
        showToast(
            scope,
            toastMessage,
            "Server could not verify the reward."
        )
    }
}
