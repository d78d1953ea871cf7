package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.database.Cursor
import android.provider.CallLog
import android.telephony.SubscriptionManager
import android.util.Log

object CallLogReader {
    fun getCallLogs(context: Context): List<CallLogItem> {
        val callLogList = mutableListOf<CallLogItem>()

        // Newest calls come first; a null cursor yields an empty list.
        val cursor: Cursor? = context.contentResolver.query(
            CallLog.Calls.CONTENT_URI, null, null, null,
            CallLog.Calls.DATE + " DESC"
        )

        cursor?.use {
            // getColumnIndex returns -1 for an absent column, so each read below is guarded and
            // falls back to a default.
            val nameIndex = it.getColumnIndex(CallLog.Calls.CACHED_NAME)
            val numberIndex = it.getColumnIndex(CallLog.Calls.NUMBER)
            val typeIndex = it.getColumnIndex(CallLog.Calls.TYPE)
            val timeIndex = it.getColumnIndex(CallLog.Calls.DATE)
            val callDurationIndex = it.getColumnIndex(CallLog.Calls.DURATION)
            val simIndex = it.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID)

            // PHONE_ACCOUNT_ID holds the SIM's subscription id (on older phones its ICCID); the
            // active subscriptions tell which slot that SIM sits in. Reading them needs
            // READ_PHONE_STATE.
            val subscriptions = try {
                context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList.orEmpty()
            } catch (_: SecurityException) {
                emptyList()
            }
            // For an account no active SIM names, the first such account seen becomes slot 1, any
            // other slot 2
            val accountToSlotMap = mutableMapOf<String, Int>()

            while (it.moveToNext()) {
                val number = if (numberIndex >= 0) it.getString(numberIndex) ?: "" else ""
                // A missing cached name falls back to the number, which itself falls back to an
                // empty string.
                val name = if (nameIndex >= 0) it.getString(nameIndex) ?: number else number
                val type = if (typeIndex >= 0) it.getInt(typeIndex) else CallLog.Calls.INCOMING_TYPE
                val time = if (timeIndex >= 0) it.getLong(timeIndex) else System.currentTimeMillis()
                val image = ""
                val duration = if (callDurationIndex >= 0) it.getLong(callDurationIndex) else 0L

                // Add SIM slot logic
                var simSlotId = 1 // Default
                if (simIndex >= 0) {
                    val accountId = it.getString(simIndex)
                    if (!accountId.isNullOrEmpty()) {
                        // Rows arrive newest first, so among unknown accounts slot 1 is whichever
                        // made the latest call, and a third account also maps to 2.
                        simSlotId = subscriptions.firstOrNull { sub -> sub.subscriptionId.toString() == accountId || sub.iccId == accountId }
                            ?.let { sub -> sub.simSlotIndex + 1 }
                            ?: accountToSlotMap.getOrPut(accountId) { if (accountToSlotMap.isEmpty()) 1 else 2 }
                    }
                }

                Log.d("tag_sim", "SIM slot $simSlotId")
                callLogList.add(
                    CallLogItem(
                        name = name,
                        number = number,
                        callType = type,
                        image = image,
                        callTime = time,
                        callDuration = duration,
                        simSlot = simSlotId
                    )
                )
            }
        }

        return callLogList
    }
}
