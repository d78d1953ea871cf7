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
internal object `ComposableSingletons$CallLogScreenKt` {
    /**
     * Each lambda is held in this object, so one instance is built once and reused on every
     * recomposition. None reads outside state, so a single shared value serves every place that
     * uses it.
     */
    internal val `lambda$1390784640`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Cancel selection"
            )
        }
    internal val `lambda$-1151610249`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Block,
                contentDescription = "Block selected",
                tint = Color(0xFFFF9500)
            )
        }
    internal val `lambda$-54292360`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete selected",
                tint = Color(0xFF1A1A2E)
            )
        }
    internal val `lambda$1432097743`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "More",
                tint = Color(0xFF4A4A6A)
            )
        }
    internal val `lambda$-1748755642`: @Composable () -> Unit = {
            Text("All Calls")
        }
    internal val `lambda$-608875025`: @Composable () -> Unit = {
            Text("Incoming Calls")
        }
    /**
     * Decorative icons pass a null content description so accessibility services skip them. The
     * neighbouring text label already names the option.
     */
    internal val `lambda$-1543080052`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.CallReceived,
                contentDescription = null,
                tint = Color(0xFF34C759)
            )
        }
    internal val `lambda$294340814`: @Composable () -> Unit = {
            Text("Outgoing Calls")
        }
    internal val `lambda$-639864213`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.CallMade,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val `lambda$1197556653`: @Composable () -> Unit = {
            Text("Missed Calls")
        }
    /**
     * copy(alpha = 0.8f) draws this colour at 80% opacity. The delete-all icon below uses the same
     * value, so the two stay visually matched.
     */
    internal val `lambda$263351626`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.CallMissed,
                contentDescription = null,
                tint = Color(0xFFD32F2F).copy(alpha = 0.8f)
            )
        }
    internal val `lambda$2100772492`: @Composable () -> Unit = {
            Text("Delete all call log")
        }
    internal val `lambda$1166567465`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DeleteSweep,
                contentDescription = null,
                tint = Color(0xFFD32F2F).copy(alpha = 0.8f)
            )
        }
    internal val `lambda$-1290978965`: @Composable () -> Unit = {
            Text("Permissions")
        }
    internal val `lambda$2069783304`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Security,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val `lambda$-387763126`: @Composable () -> Unit = {
            Text("Settings")
        }
    internal val `lambda$-1321968153`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = null,
                tint = Color(0xFF4A6CF7)
            )
        }
    /**
     * RowScope receivers mark button content, because Material3 buttons lay their content out in a
     * Row.
     */
    internal val `lambda$-992167120`: @Composable RowScope.() -> Unit = {
            Text("Grant Permission")
        }
    internal val `lambda$-744742650`: @Composable ColumnScope.() -> Unit = {
            NativeAdComposable(
                "YOUR_NATIVE_AD_UNIT_ID",
                NativeAdTemplate.MEDIUM,
                Modifier.fillMaxWidth()
            )
        }
    /**
     * Emitted as a list item because of the LazyItemScope receiver. Its content is the medium
     * native ad lambda above. The vertical 4.dp padding separates the ad card from neighbouring
     * rows, and the 1.dp elevation keeps it close to flat.
     */
    internal val `lambda$-1896215148`: @Composable LazyItemScope.() -> Unit = {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFFF5F6FA)
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                content = `lambda$-744742650`
            )
        }
    /**
     * The small template gets a fixed 150.dp height, while the medium one takes whatever height
     * its own layout needs.
     */
    internal val `lambda$-701306134`: @Composable ColumnScope.() -> Unit = {
            NativeAdComposable(
                "YOUR_NATIVE_AD_UNIT_ID",
                NativeAdTemplate.SMALL,
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
            )
        }
    internal val `lambda$-1522314160`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Dialpad,
                contentDescription = "Dialer",
                tint = Color.White
            )
        }
    /**
     * The Yes and No labels appear twice because the delete-all and delete-selected dialogs each
     * keep their own values. Changing the text in one dialog does not change the other.
     */
    internal val `lambda$1203673873`: @Composable RowScope.() -> Unit = {
            Text("No")
        }
    internal val `lambda$-832137898`: @Composable () -> Unit = {
            Text("Delete all call log")
        }
    internal val `lambda$-1726072809`: @Composable () -> Unit = {
            Text("Are you conform to delete all log?")
        }
    internal val `lambda$-1303423601`: @Composable RowScope.() -> Unit = {
            Text("Yes")
        }
    internal val `lambda$249670389`: @Composable () -> Unit = {
            Text("Delete call log")
        }
    internal val `lambda$-644264522`: @Composable () -> Unit = {
            Text("Are you conform to delete selected log?")
        }
    internal val `lambda$-221615314`: @Composable RowScope.() -> Unit = {
            Text("Yes")
        }
    internal val `lambda$-2009485136`: @Composable RowScope.() -> Unit = {
            Text("No")
        }
    internal val `lambda$-429218038`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Call,
                contentDescription = "Call",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF4A6CF7)
            )
        }
    internal val `lambda$-420955531`: @Composable RowScope.() -> Unit = {
            Text("Grant")
        }
    internal val `lambda$-11999053`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close"
            )
        }
    /**
     * The 120.dp size is fixed, so this icon does not scale with the space it is placed in.
     */
    internal val `lambda$1600720602`: @Composable () -> Unit = {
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
    internal val `lambda$-1214358327`: @Composable () -> Unit = {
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
    internal val `lambda$-1008259790`: @Composable () -> Unit = {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // Unlike the untinted close icon above, this one carries its own tint, so it does
                // not take the surrounding content colour.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color(0xFFFF3B30)
                )
            }
        }
}
