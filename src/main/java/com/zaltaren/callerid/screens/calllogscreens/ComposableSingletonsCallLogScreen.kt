/*
 * Holds ready-made composable lambdas for the call log screen as properties of one object, so
 * every caller reuses the same lambda instance instead of building a new one on each
 * recomposition. They cover selection and toolbar icons, menu labels with icons, confirmation
 * dialog texts and button labels, native ad blocks, and preview icons. Their receiver types decide
 * where they fit: plain lambdas suit generic slots, RowScope ones suit button content, ColumnScope
 * ones suit Card content, and the LazyItemScope one suits a lazy list item. The only link between
 * members is nativeAdItem, which renders mediumNativeAd as its card body.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zaltaren.callerid.screens.ads.NativeAdTemplate
import com.zaltaren.callerid.screens.ads.NativeAdComposable

/** Shared composable lambdas used by the call log screen. */
internal object ComposableSingletonsCallLogScreen {
    /**
     * It has a content description, so screen readers announce it as an action, and no tint, so it
     * takes the local content color of its container.
     */
    internal val cancelSelectionIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Cancel selection"
            )
        }
    /**
     * The fixed tint overrides the container's content color, which sets the block action apart
     * from the untinted cancel icon.
     */
    internal val blockSelectedIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Block,
                contentDescription = "Block selected",
                tint = Color(0xFFFF9500)
            )
        }
    internal val deleteSelectedIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete selected",
                tint = Color(0xFF1A1A2E)
            )
        }
    internal val moreMenuIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "More",
                tint = Color(0xFF4A4A6A)
            )
        }
    internal val allCallsLabel: @Composable () -> Unit = {
            Text("All Calls")
        }
    internal val incomingCallsLabel: @Composable () -> Unit = {
            Text("Incoming Calls")
        }
    /**
     * contentDescription is null here and in the other menu icons, so accessibility services treat
     * the icon as decorative and rely on the paired label text.
     */
    internal val incomingCallsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.CallReceived,
                contentDescription = null,
                tint = Color(0xFF34C759)
            )
        }
    internal val outgoingCallsLabel: @Composable () -> Unit = {
            Text("Outgoing Calls")
        }
    internal val outgoingCallsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.CallMade,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val missedCallsLabel: @Composable () -> Unit = {
            Text("Missed Calls")
        }
    /**
     * copy(alpha = 0.8f) keeps the color channels but draws at 80 percent opacity, and
     * deleteAllIcon uses the same value so the two stay matched.
     */
    internal val missedCallsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.CallMissed,
                contentDescription = null,
                tint = Color(0xFFD32F2F).copy(alpha = 0.8f)
            )
        }
    /**
     * It has the same text as deleteAllTitle but is a separate instance, so the menu entry and the
     * dialog title can be changed independently.
     */
    internal val deleteAllLabel: @Composable () -> Unit = {
            Text("Delete all call log")
        }
    internal val deleteAllIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DeleteSweep,
                contentDescription = null,
                tint = Color(0xFFD32F2F).copy(alpha = 0.8f)
            )
        }
    internal val permissionsLabel: @Composable () -> Unit = {
            Text("Permissions")
        }
    internal val permissionsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Security,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val settingsLabel: @Composable () -> Unit = {
            Text("Settings")
        }
    internal val settingsIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, which lay out their
     * children in a row, and a plain () -> Unit would not fit that slot.
     */
    internal val grantPermissionLabel: @Composable RowScope.() -> Unit = {
            Text("Grant Permission")
        }
    /**
     * It renders a medium native ad that fills the available width, and the ColumnScope receiver
     * lets it be passed directly as a Card body, as nativeAdItem does.
     */
    internal val mediumNativeAd: @Composable ColumnScope.() -> Unit = {
            NativeAdComposable(
                "YOUR_NATIVE_AD_UNIT_ID",
                NativeAdTemplate.MEDIUM,
                Modifier.fillMaxWidth()
            )
        }
    /**
     * It wraps the medium ad in a rounded, lightly raised card with vertical padding so it sits
     * like a row among list entries, and the LazyItemScope receiver lets it be handed directly to
     * a lazy list item call.
     */
    internal val nativeAdItem: @Composable LazyItemScope.() -> Unit = {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFFF5F6FA)
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                content = mediumNativeAd
            )
        }
    /**
     * Unlike the medium ad, the small template is fixed at 150 dp high, so it always takes the
     * same vertical space wherever it is placed.
     */
    internal val smallNativeAd: @Composable ColumnScope.() -> Unit = {
            NativeAdComposable(
                "YOUR_NATIVE_AD_UNIT_ID",
                NativeAdTemplate.SMALL,
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
            )
        }
    /**
     * The white tint replaces the container's content color.
     */
    internal val dialerIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Dialpad,
                contentDescription = "Dialer",
                tint = Color.White
            )
        }
    /**
     * Each dialog gets its own Yes and No instances, so the delete-all and delete-selected dialogs
     * can change their wording separately.
     */
    internal val deleteAllNoLabel: @Composable RowScope.() -> Unit = {
            Text("No")
        }
    internal val deleteAllTitle: @Composable () -> Unit = {
            Text("Delete all call log")
        }
    /**
     * This is the body text of the delete-all confirmation, and the title comes from
     * deleteAllTitle.
     */
    internal val deleteAllText: @Composable () -> Unit = {
            Text("Are you conform to delete all log?")
        }
    internal val deleteAllYesLabel: @Composable RowScope.() -> Unit = {
            Text("Yes")
        }
    internal val deleteSelectedTitle: @Composable () -> Unit = {
            Text("Delete call log")
        }
    internal val deleteSelectedText: @Composable () -> Unit = {
            Text("Are you conform to delete selected log?")
        }
    internal val deleteSelectedYesLabel: @Composable RowScope.() -> Unit = {
            Text("Yes")
        }
    internal val deleteSelectedNoLabel: @Composable RowScope.() -> Unit = {
            Text("No")
        }
    /**
     * The explicit 24 dp size keeps the icon at that size whatever default the surrounding slot
     * applies.
     */
    internal val previewCallIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Call,
                contentDescription = "Call",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val grantCallLabel: @Composable RowScope.() -> Unit = {
            Text("Grant")
        }
    /**
     * It uses the same image as cancelSelectionIcon but is a separate instance with its own
     * description.
     */
    internal val closeCallHintIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close"
            )
        }
    /**
     * The Box centers the 120 dp person icon inside whatever size the caller gives the Box.
     */
    internal val previewAvatar: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(120.dp),
                    tint = Color(0xFF4A6CF7)
                )
            }
        }
    /**
     * Like the other preview icons, it is wrapped in a centered Box, so a larger slot keeps it in
     * the middle.
     */
    internal val previewDetailsIcon: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = "View details",
                    tint = Color(0xFF4A6CF7)
                )
            }
        }
    /**
     * Its tint differs from the details icon, so the close action stands apart in the preview.
     */
    internal val closePreviewIcon: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color(0xFFFF3B30)
                )
            }
        }
}
