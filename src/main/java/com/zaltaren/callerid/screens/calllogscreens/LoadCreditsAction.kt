/*
 * Suspend action that reads the credit count with readCredits and stores it in the shared int
 * state.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context

import androidx.compose.runtime.MutableIntState

class LoadCreditsAction(
    private val context: Context,
    private val creditsState: MutableIntState
) : suspend () -> Unit {

    override suspend fun invoke() {
        creditsState.intValue = readCredits(context)
    }
}
