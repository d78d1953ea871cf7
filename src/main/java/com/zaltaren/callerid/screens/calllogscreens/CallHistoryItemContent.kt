/*
 * Renders one row of the call history lazy list from its index. It looks up the call, emits a
 * small native ad above it when the index falls on the ad schedule, and then shows the call row.
 * The row's click handler reports the call's number to the supplied callback. It is meant to be
 * invoked from a lazy item content block with that item's index.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zaltaren.callerid.screens.ads.AdIds.Config.COMPACT_NATIVE_FIRST_INDEX
import com.zaltaren.callerid.screens.ads.AdIds.Config.COMPACT_NATIVE_INTERVAL
import com.zaltaren.callerid.screens.ads.NativeAdComposable
import com.zaltaren.callerid.screens.ads.NativeAdTemplate

class CallHistoryItemContent(
    private val items: List<CallLogItem>,
    private val onCallClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val call = items[index]
        // Native ad before the item at index 3 and every 6th item after it
        if (index >= COMPACT_NATIVE_FIRST_INDEX && (index - COMPACT_NATIVE_FIRST_INDEX) % COMPACT_NATIVE_INTERVAL == 0) {
            // With first index F and interval N, ads appear at indices F, F+N, F+2N and so on,
            // inside the same item slot as the call row.
            NativeAdComposable(
                adUnitId = "YOUR_NATIVE_AD_UNIT_ID",
                template = NativeAdTemplate.SMALL,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
        }
        // Keyed on both the callback and the call, so the same handler instance is reused across
        // recompositions and is only rebuilt when either one changes.
        val onClick = remember(onCallClick, call) { CallClickHandler(onCallClick, call) }
        CallHistoryItem(
            call = call,
            onClick = onClick
        )
    }
}
