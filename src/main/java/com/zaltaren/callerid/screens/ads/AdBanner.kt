/*
 * Shows one anchored adaptive banner ad inside Compose, or nothing when the ad unit id is blank.
 * The ad size is worked out from the screen width in dp, and the surrounding Box is given that
 * ad's height. An AdView is built once for each size and id pair, and AdManager.loadBanner loads
 * it.
 */
package com.zaltaren.callerid.screens.ads

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Composable
fun AdBanner(adUnitId: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current

    // A blank id returns before any layout, so the banner takes up no space.
    if (adUnitId.isBlank()) return

    val displayMetrics = context.resources.displayMetrics
    val adWidthPixels = displayMetrics.widthPixels
    // Converts pixels to dp and truncates, e.g. 1080 px at density 2.625 gives 411.
    val adWidth = (adWidthPixels / displayMetrics.density).toInt()
    val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(adSize.height.dp)
    ) {
        // Keyed on size and id, so a new factory lambda is made only when one of them changes.
        val factory = remember(adSize, adUnitId) {
            { ctx: Context ->
                AdView(ctx).apply {
                    setAdSize(adSize)
                    this.adUnitId = adUnitId
                    AdManager.loadBanner(ctx, this)
                }
            }
        }

        AndroidView(
            factory = factory,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
