/*
 * Handles a long press on one contact by vibrating, then toggling its number as the selected one.
 */
package com.zaltaren.callerid.screens.contactsscreens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class ContactLongPressAction(
    private val haptic: HapticFeedback,
    private val contact: Contact,
    private val selectedContactNumber: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Pressing the already-selected contact clears the selection; pressing any other contact
        // replaces the selection with this number.
        selectedContactNumber.value = if (selectedContactNumber.value == contact.number) null else contact.number
    }
}
