/*
 * Carries the display data for one dialer suggestion, taken from either a contact or a call-log
 * entry.
 */
package com.zaltaren.callerid.screens.dialer

import android.net.Uri
import android.provider.CallLog
import androidx.compose.ui.graphics.Color

/**
 * Unless given, callType is an incoming call and callTime is the moment the object was built.
 */
data class DialerSuggestion(
    val name: String,
    val number: String,
    val type: SuggestionType,
    val photoUri: Uri? = null,
    val iconColor: Color? = null,
    val iconBgColor: Color? = null,
    val callType: Int = CallLog.Calls.INCOMING_TYPE,
    val callTime: Long = System.currentTimeMillis()
)
