/*
 * Shows a "Last call" label for a non-blank time, otherwise clears and collapses it.
 */
package com.zaltaren.callerid.overlay

import android.view.View
import android.widget.TextView

fun showLastCall(
    formattedTime: String,
    lastCallText: TextView
) {
    // Whitespace-only input counts as blank, so "  " also hides the label.
    if (formattedTime.isNotBlank()) {
        lastCallText.text = "Last call: $formattedTime"
        lastCallText.visibility = View.VISIBLE
    } else {
        lastCallText.text = ""
        lastCallText.visibility = View.GONE
    }
}
