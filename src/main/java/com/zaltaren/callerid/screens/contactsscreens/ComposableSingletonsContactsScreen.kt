/*
 * Holds one shared composable lambda that shows a small native ad, so the contacts screen reuses
 * the same instance instead of creating it again.
 */
package com.zaltaren.callerid.screens.contactsscreens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zaltaren.callerid.screens.ads.NativeAdComposable
import com.zaltaren.callerid.screens.ads.NativeAdTemplate

object ComposableSingletonsContactsScreen {
    /**
     * The ColumnScope receiver means it can only be invoked inside a Column; the ad fills the
     * available width at a fixed 150 dp height.
     */
    val smallNativeAd: @Composable ColumnScope.() -> Unit = {
        NativeAdComposable(
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            template = NativeAdTemplate.SMALL,
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
        )
    }
}
