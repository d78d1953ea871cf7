/*
 * Turns the server's ad-reward reply into UI state. Only a 2xx reply whose body reports success
 * updates the in-memory credit count, saves it and toasts the added amount. Any other reply shows
 * one of two failure toasts.
 */
package com.zaltaren.callerid.screens.lookup

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zaltaren.callerid.api.AdsRewardResponse
import com.zaltaren.callerid.screens.authscreens.saveCredits

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

internal fun handleRewardResponse(
    response: Response<AdsRewardResponse>,
    context: Context,
    credits: MutableIntState,
    scope: CoroutineScope,
    toastMessage: MutableState<String?>
) {
    if (response.isSuccessful) {
        val data = response.body()

        // A null body counts as failure, because null == true is false.
        if (data?.success == true) {
            credits.intValue = data.total_credits
            saveCredits(context, data.total_credits)
            showToast(scope, toastMessage, "+${data.added_credits} credits added")
        } else {
            showToast(scope, toastMessage, "Unable to add credits.")
        }
    } else {
        showToast(scope, toastMessage, "Server could not verify the reward.")
    }
}
