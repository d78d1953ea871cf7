/*
 * Sets the last-call label's text and visibility from a formatted time.
 */
package com.zaltaren.callerid.overlay

import android.view.View
import android.widget.TextView

fun CallerOverlayService.showLastCallText(formattedTime: String, lastCallText: TextView) {
    // Blank or whitespace-only times clear the text and remove the label from layout.
    if (formattedTime.isNotBlank()) {
        lastCallText.text = "Last call: $formattedTime"
        lastCallText.visibility = View.VISIBLE
    } else {
        lastCallText.text = ""
        lastCallText.visibility = View.GONE
    }
}
