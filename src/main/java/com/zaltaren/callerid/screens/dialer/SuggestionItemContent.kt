/*
 * Renders one row of the suggestion list. When online, a row can be preceded by an ad card, and
 * the row gets two remembered click actions: one copies the number into the input field and the
 * other places a call. The row shares several mutable states with the dialer screen: the input
 * text, dialpad visibility and call permission.
 */
package com.zaltaren.callerid.screens.dialer

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

class SuggestionItemContent(
    private val items: List<DialerSuggestion>,
    private val context: Context,
    private val callPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onlineState: MutableState<Boolean>,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showDialpad: MutableState<Boolean>,
    private val hasCallPermission: MutableState<Boolean>,
) {

    // A class implementing a @Composable function type gets a broken bridge method under the
    // Compose compiler (AbstractMethodError at run time), so this is called as a plain operator.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be inside the list, or this throws.
        val suggestion = items[index]

        // An ad card is drawn above every fourth row, skipping the first, and only while online.
        // With ten items, cards appear above the rows at indices 4 and 8.
        if (onlineState.value && index > 0 && index % 4 == 0) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFFF5F6FA),
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                border = null,
                content = DialerScreenComposables.adItem,
            )
        }

        // The action is rebuilt only when the suggestion changes.
        val onSuggestionClick = remember(suggestion) {
            SuggestionSelectAction(suggestion, textFieldValue, showDialpad)
        }
        // Only the state object for the permission is held, not its value, so this action does not
        // need to be rebuilt when the value changes.
        val onCallClick = remember(context, callPermissionLauncher, suggestion) {
            CallSuggestionAction(suggestion, context, callPermissionLauncher, hasCallPermission)
        }

        DialerSuggestionItem(
            suggestion = suggestion,
            onSuggestionClick = onSuggestionClick,
            onCallClick = onCallClick,
        )
    }
}
