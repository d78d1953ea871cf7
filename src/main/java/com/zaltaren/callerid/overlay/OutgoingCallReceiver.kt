/*
 * Stores the number from each outgoing-call broadcast in shared static fields, so other code can
 * read whether an outgoing call started and to which number.
 */
package com.zaltaren.callerid.overlay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlin.jvm.Volatile

class OutgoingCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_NEW_OUTGOING_CALL) return

        val number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
        Log.d(TAG, "Outgoing call to: $number")

        isOutgoingCall = true
        outgoingNumber = number
    }

    companion object {
        private const val TAG = "OutgoingCallReceiver"
        /**
         * Volatile, so the writes in onReceive are seen on other threads; this class never resets
         * either field.
         */
        @Volatile
        var isOutgoingCall = false
        @Volatile
        var outgoingNumber: String? = null
    }
}
