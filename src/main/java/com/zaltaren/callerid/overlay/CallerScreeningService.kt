/*
 * Logs each call the system screens and, for incoming or outgoing calls, asks CallerOverlayService
 * to show the number, passing the number and a call type as intent extras. Every call is then
 * allowed through unchanged, with nothing rejected, silenced or hidden from notifications.
 */
package com.zaltaren.callerid.overlay

import android.content.Intent
import android.telecom.Call
import android.telecom.CallScreeningService
import android.util.Log
import androidx.core.content.ContextCompat

class CallerScreeningService : CallScreeningService() {

    companion object {
        private const val TAG = "CallerScreeningService"
    }

    override fun onScreenCall(callDetails: Call.Details) {
        // A missing handle becomes the literal "Unknown", which showOverlay checks in order to
        // skip the overlay.
        val phoneNumber = callDetails.handle?.schemeSpecificPart ?: "Unknown"

        Log.d(TAG, "Call received: $phoneNumber")
        Log.d(TAG, "Direction: ${callDetails.callDirection}")

        // Other directions, such as unknown, show no overlay but still get the allowing response
        // below.
        when (callDetails.callDirection) {
            Call.Details.DIRECTION_INCOMING -> {
                Log.d(TAG, "INCOMING CALL: $phoneNumber")
                showOverlay(phoneNumber, "incoming")
            }
            Call.Details.DIRECTION_OUTGOING -> {
                Log.d(TAG, "OUTGOING CALL: $phoneNumber")
                showOverlay(phoneNumber, "outgoing")
            }
        }

        respondToCall(
            callDetails,
            CallResponse.Builder()
                .setDisallowCall(false)
                .setRejectCall(false)
                .setSilenceCall(false)
                .setSkipNotification(false)
                .build()
        )
    }

    private fun showOverlay(phoneNumber: String, callType: String) {
        if (phoneNumber == "Unknown") {
            Log.d(TAG, "Phone number unavailable")
            return
        }

        val intent = Intent(this, CallerOverlayService::class.java).apply {
            putExtra("action", "show_call")
            putExtra("phone_number", phoneNumber)
            putExtra("call_type", callType)
        }

        // Start failures are logged instead of thrown, so onScreenCall still reaches
        // respondToCall.
        try {
            ContextCompat.startForegroundService(this, intent)
            Log.d(TAG, "Overlay service started: $phoneNumber ($callType)")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start overlay service", e)
        }
    }
}
