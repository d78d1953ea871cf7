/*
 * Turns phone-state broadcasts into show and hide commands for CallerOverlayService. A ringing
 * state marks the call as incoming and shows the caller's number. An off-hook state shows a number
 * only when no ringing came before it, reading it from OutgoingCallReceiver first. An idle state
 * clears both receivers' flags and hides the overlay.
 */
package com.zaltaren.callerid.overlay

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.ActivityCompat

class CallReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "CallReceiver"
        @Volatile private var isIncomingCall = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) return

        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)

        Log.d(TAG, "onReceive state=$state")

        // ---------------------------
        // RINGING (incoming call)
        // ---------------------------
        if (state == TelephonyManager.EXTRA_STATE_RINGING) {
            val number = readIncomingNumber(context, intent)
            Log.d(TAG, "Incoming call from: $number")

            // Must be set before the later OFFHOOK arrives, so an answered incoming call is not
            // mistaken for an outgoing one.
            isIncomingCall = true

            sendShow(context, number)
            return
        }

        // ---------------------------
        // OFFHOOK (call answered)
        // ---------------------------
        if (state == TelephonyManager.EXTRA_STATE_OFFHOOK) {

            // OFFHOOK without a prior RINGING is treated as outgoing. The number falls back from
            // the recorded outgoing number, to the intent extra, to "Unknown".
            if (!isIncomingCall) {
                // It's outgoing
                val number =
                    OutgoingCallReceiver.outgoingNumber
                        ?: intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
                        ?: "Unknown"

                Log.d(TAG, "Outgoing call to: $number")
                sendShow(context, number)

            } else {
                // Incoming call answered, overlay stays as it is
                Log.d(TAG, "Incoming call answered")
            }

            return
        }

        // ---------------------------
        // IDLE (call ended)
        // ---------------------------
        if (state == TelephonyManager.EXTRA_STATE_IDLE) {
            Log.d(TAG, "Call ended -> sending hide_call")

            isIncomingCall = false
            // Resets the outgoing flag so the next call starts with both flags cleared.
            OutgoingCallReceiver.isOutgoingCall = false

            sendHide(context)
            return
        }
    }

    private fun readIncomingNumber(context: Context, intent: Intent): String {
        // Without READ_PHONE_STATE the number is not read at all.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return "Unknown"

        var number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)

        // A blank extra or the literal text "null" falls back to the data URI, where "tel:5551234"
        // yields "5551234".
        if (number.isNullOrBlank() || number == "null") {
            val uri = intent.data
            number = uri?.schemeSpecificPart
        }

        return number?.takeIf { it.isNotBlank() } ?: "Unknown"
    }

    private fun sendShow(context: Context, phoneNumber: String) {
        val svc = Intent(context, CallerOverlayService::class.java)
            svc.putExtra("phone_number", phoneNumber)
            svc.putExtra("action", "show_call")

        // From API 26, startForegroundService is used for this start, and the service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(svc)
        else
            context.startService(svc)
    }

    private fun sendHide(context: Context) {
        val svc = Intent(context, CallerOverlayService::class.java)
            // The hide command carries no phone number, only the action.
            svc.putExtra("action", "hide_call")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(svc)
        else
            context.startService(svc)
    }
}
