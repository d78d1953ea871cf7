/*
 * Holds ready-made Compose lambdas that draw the dialer's icons, call label, native ad row and
 * empty-search placeholder, so the screen can pass them as content slots. Each value is built
 * once, when the object is first accessed, and holds no state; callers invoke it inside their own
 * composition. The adItem lambda can only be called from a Column scope, and emptyState only from
 * a lazy list item scope, because of their receivers.
 */
package com.zaltaren.callerid.screens.dialer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zaltaren.callerid.screens.ads.NativeAdTemplate
import com.zaltaren.callerid.screens.ads.NativeAdComposable

/**
 * Reusable composable slots (icons, labels, ad and empty state) for the DialerScreen.
 */
internal object DialerScreenComposables {
    /**
     * No size modifier is given, so this icon uses Icon's default size; its tint matches
     * deleteIcon.
     */
    val closeIcon = @Composable {
            Icon(
                Icons.Default.Close, "Close",
                tint = Color(0xFF1A1A2E)
            )
        }

    /**
     * The content description is what accessibility services announce, so changing it changes the
     * spoken warning.
     */
    val permissionIcon = @Composable {
        Icon(
            Icons.Default.Warning, "Permission needed",
            modifier = Modifier.size(24.dp),
            tint = Color(0xFFFF9500)
        )
    }
    /**
     * Fills the full width with zero horizontal padding so the ad lines up with the surrounding
     * rows; only 4dp of vertical spacing separates it from its neighbours.
     */
    val adItem: @Composable ColumnScope.() -> Unit = {
        NativeAdComposable(
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            NativeAdTemplate.SMALL,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp)
        )
    }

    /**
     * Centres its content in a full-width box padded by 32dp on every side, so a lazy list renders
     * it as one centred item.
     */
    val emptyState: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null content description marks this icon as decorative, so screen readers skip
                // it and read the two texts instead.
                Icon(
                    Icons.Default.Search, null,
                    modifier = Modifier.size(48.dp),
                    tint = Color(0xFF8E8E93)
                )
                // Both texts reuse the icon's tint, and the 14sp and 12sp font sizes set the
                // reading order.
                Text("No matching contacts or calls", color = Color(0xFF8E8E93), fontSize = 14.sp)
                Text("You can still dial the number above", color = Color(0xFF8E8E93), fontSize = 12.sp)
            }
        }
    }

    val showDialpadIcon = @Composable {
        Icon(
            Icons.Default.Dialpad, "Show Dialpad",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }

    /**
     * Shares its tint with callIcon, so the label and the icon appear as one action.
     */
    val callLabel = @Composable {
        Text(
            "Call",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
            color = Color(0xFF4A6CF7),
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium
        )
    }

    val callIcon = @Composable {
        Icon(
            Icons.Default.Call, "Call",
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF4A6CF7)
        )
    }

    val hideIcon = @Composable {
        Icon(
            Icons.Default.KeyboardArrowDown, "Hide",
            modifier = Modifier.size(24.dp),
            tint = Color(0xFF8E8E93)
        )
    }

    /**
     * The auto-mirrored backspace glyph flips in right-to-left layouts, so it always points toward
     * the text it deletes.
     */
    val deleteIcon = @Composable {
        Icon(
            Icons.AutoMirrored.Filled.Backspace, "Delete",
            modifier = Modifier.size(22.dp),
            tint = Color(0xFF1A1A2E)
        )
    }
}
