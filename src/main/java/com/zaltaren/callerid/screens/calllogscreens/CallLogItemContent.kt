/*
 * Renders one row of the grouped call log list, using the first call of a group to stand for the
 * whole group. Its number keys the selection check, the photo state and the photo effect. Two
 * launched effects run the credits action and the photo loader outside the draw path, and the row
 * reads photoUri again when it recomposes. When online, a banner ad card is drawn above the row at
 * fixed indexes. Click, long-click and avatar handlers are remembered objects that receive the
 * shared selection, permission and preview states the caller passes in.
 */
package com.zaltaren.callerid.screens.calllogscreens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.CallLog
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.zaltaren.callerid.repository.ContactRepository
import com.google.android.gms.ads.AdSize

internal class CallLogItemContent(
    private val items: List<List<EnrichedCallLog>>,
    private val context: Context,
    private val repository: ContactRepository,
    private val navController: NavController,
    private val isSelectionMode: Boolean,
    private val callPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val credits: MutableIntState,
    private val isOnline: MutableState<Boolean>,
    private val selectedNumbers: MutableState<Set<String>>,
    private val hasCallPermission: MutableState<Boolean>,
    private val previewBitmap: MutableState<Bitmap?>,
    private val previewCallLog: MutableState<EnrichedCallLog?>
) {
    // A class implementing a @Composable function type gets a broken bridge method under the
    // Compose compiler (AbstractMethodError at run time), so this is called as a plain operator.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, and each group must be non-empty, because first() throws
        // NoSuchElementException on an empty list.
        val group = items[index]

        val call = group.first().also {

            // The also block runs on every recomposition of this row, so this log line can repeat
            // for the same index.
            Log.d(
                "CallLogDebug",
                """
                                UI GROUP
                                index=$index
                                number=${it.number}
                                name=${it.name}
                                groupSize=${group.size}
                                """.trimIndent()
            )
        }

        // Counts cover the whole group, so a group of incoming, missed and missed calls gives 1, 0
        // and 2. Any other call type is counted in none of the three.
        val incomingCount = group.count { it.callType == CallLog.Calls.INCOMING_TYPE }
        val outgoingCount = group.count { it.callType == CallLog.Calls.OUTGOING_TYPE }
        val missedCount = group.count { it.callType == CallLog.Calls.MISSED_TYPE }

        // Keyed on the number, so a row slot reused for a different number starts with no photo
        // instead of keeping the previous contact's photo.
        val photoUri = remember(call.number) { mutableStateOf<Uri?>(null) }

        // A Unit key runs this once each time the row enters composition, not on recomposition; a
        // row scrolled back into view starts it again.
        LaunchedEffect(Unit) {
            LoadCreditsAction(context, credits)()
        }

        // Restarts whenever the row's number changes, cancelling any load still running for the
        // old number; the loader is given photoUri.
        LaunchedEffect(call.number) {
            ImageUriLoader(repository, call, photoUri)()
        }
        // Index 0 never gets an ad. The formula puts ads at 4, 12, 20 and so on; for example,
        // index 12 gives (12 - 4) % 8 == 0.
        if (isOnline.value && index > 0) {
            // Ad slot at the fifth row, then every eighth row after it
            val shouldShowAd = index == 4 ||
                    (index > 4 && (index - 4) % 8 == 0)

            if (shouldShowAd) {
                // The card is emitted before the row in the same item, so an ad item is taller and
                // the ad sits above that index's call.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F6FA)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    // factory runs only when the view is first created, so the banner is not
                    // rebuilt on recomposition.
                    AndroidView(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(12.dp)),
                        factory = { ctx ->
                            BannerAdView(
                                context = ctx,
                                adUnitId = "ca-app-pub-0000000000000000/0000000000",
                                adSize = AdSize.BANNER
                            )
                        }
                    )
                }
            }
        }
        // Selection is tracked by number, so every row whose first call has this number shows as
        // selected.
        val isSelected = call.number in selectedNumbers.value
        val isGroup = group.size > 1

        // The long-click and avatar handlers are remembered per call object, so they are rebuilt
        // when the group's first call changes.
        EnrichedCallLogRow(
            call = call,
            navController = navController,

            onClick = remember(isSelectionMode, context, callPermissionLauncher) {
                // Rebuilt only when mode, context or launcher change; the state holders are passed
                // as objects, so current values are read through them.
                CallLogClickHandler(
                    isSelectionMode = isSelectionMode,
                    context = context,
                    callPermissionLauncher = callPermissionLauncher,
                    selectedNumbersState = selectedNumbers,
                    hasCallPermissionState = hasCallPermission
                )
            },

            groupSize = group.size,
            isGroup = isGroup,
            photoUri = photoUri.value,
            isSelected = isSelected,
            isSelectionMode = isSelectionMode,

            onLongClick = remember(call) { ToggleSelectionAction(call, selectedNumbers) },

            onAvatarClick = remember(call) { PreviewBitmapHandler(call, previewBitmap, previewCallLog) },

            incomingCount = incomingCount,
            outgoingCount = outgoingCount,
            missedCount = missedCount,
            context = context,
        )
    }
}
