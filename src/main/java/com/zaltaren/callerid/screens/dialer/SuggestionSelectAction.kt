/*
 * Selecting a suggestion puts its number into the input field and opens the dialpad.
 */
package com.zaltaren.callerid.screens.dialer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

class SuggestionSelectAction(
    private val suggestion: DialerSuggestion,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showDialpad: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The cursor is placed after the last character. For "5551234", it sits at offset 7, ready
        // for more typing.
        textFieldValue.value = TextFieldValue(
            text = suggestion.number,
            selection = TextRange(suggestion.number.length),
        )
        showDialpad.value = true
    }
}
