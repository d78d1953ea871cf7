/*
 * Holds two composable lambdas, built once as shared values, that render the button labels for
 * granting overlay permission and restarting the overlay service.
 */
package com.zaltaren.callerid.overlay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsMainActivity {
    val grantOverlayPermissionLabel: @Composable RowScope.() -> Unit = {
        Text("Grant Overlay Permission")
    }

    val restartOverlayServiceLabel: @Composable RowScope.() -> Unit = {
        Text("Restart Overlay Service")
    }
}
