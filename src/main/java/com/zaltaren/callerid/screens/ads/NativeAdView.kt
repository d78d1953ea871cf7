package com.zaltaren.callerid.screens.ads

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Shows one native ad taken from AdManager's cache for [adUnitId], laid out by [template]. While
 * the cache holds none it shows nothing, asks AdManager to preload the unit, and takes an ad as
 * soon as the ready listener reports one. The ad is destroyed when the slot leaves the screen.
 */
@Composable
fun NativeAdComposable(
    adUnitId: String,
    template: NativeAdTemplate,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var nativeAd by remember(adUnitId) { mutableStateOf<NativeAd?>(null) }

    DisposableEffect(adUnitId) {
        // Listeners run on the main thread for every ad cached for the unit; a slot that already
        // holds an ad ignores them.
        val onReady: () -> Unit = {
            if (nativeAd == null) nativeAd = AdManager.getNativeAd(adUnitId)
        }
        onReady()
        AdManager.addNativeAdReadyListener(adUnitId, onReady)
        // Refills the cache: for this slot while it waits, or for the next slot once it took one.
        AdManager.preloadIfNeeded(context, adUnitId)
        onDispose {
            AdManager.removeNativeAdReadyListener(adUnitId, onReady)
            nativeAd?.destroy()
            nativeAd = null
        }
    }

    val ad = nativeAd ?: return
    NativeAdContent(ad, template, modifier)
}

/**
 * COMPACT is a single row; SMALL adds two lines of body text; MEDIUM, LARGE and FULL_FEED add the
 * media image at growing heights.
 */
@Composable
private fun NativeAdContent(ad: NativeAd, template: NativeAdTemplate, modifier: Modifier) {
    val compact = template == NativeAdTemplate.COMPACT
    val mediaHeight = when (template) {
        NativeAdTemplate.COMPACT, NativeAdTemplate.SMALL -> 0.dp
        NativeAdTemplate.MEDIUM -> 120.dp
        NativeAdTemplate.LARGE -> 180.dp
        NativeAdTemplate.FULL_FEED -> 240.dp
    }

    Column(
        modifier = modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ad.icon?.drawable?.let { DrawableBox(it, Modifier.size(if (compact) 32.dp else 40.dp)) }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Ad",
                    fontSize = 10.sp,
                    color = Color.White,
                    modifier = Modifier
                        .background(Color(0xFFF9A825), RoundedCornerShape(3.dp))
                        .padding(horizontal = 4.dp)
                )
                Text(
                    text = ad.headline.orEmpty(),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (compact) CallToAction(ad)
        }
        if (!compact && !ad.body.isNullOrBlank()) {
            Text(
                text = ad.body.orEmpty(),
                fontSize = 13.sp,
                maxLines = if (template == NativeAdTemplate.SMALL) 2 else 3,
                overflow = TextOverflow.Ellipsis
            )
        }
        val media = ad.mediaContent?.mainImage
        if (mediaHeight > 0.dp && media != null) {
            DrawableBox(media, Modifier.fillMaxWidth().height(mediaHeight))
        }
        if (!compact) CallToAction(ad)
    }
}

@Composable
private fun CallToAction(ad: NativeAd) {
    val label = ad.callToAction
    if (label.isNullOrBlank()) return
    Box(
        modifier = Modifier
            .background(Color(0xFF1565C0), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(text = label, color = Color.White, fontSize = 13.sp)
    }
}

/** The ad's assets come as Android drawables, drawn here at the box's size. */
@Composable
private fun DrawableBox(drawable: Drawable, modifier: Modifier) {
    Canvas(modifier) {
        drawIntoCanvas { canvas ->
            drawable.setBounds(0, 0, size.width.toInt(), size.height.toInt())
            drawable.draw(canvas.nativeCanvas)
        }
    }
}
