/*
 * Holds fixed composable lambdas for the contact call history screen: a banner ad, two text labels
 * and three tinted icons. Each is a val created once when the object is first initialized. Screens
 * that pass these lambdas therefore reuse the same instances instead of allocating new ones on
 * each recomposition.
 */
package com.zaltaren.callerid.screens.calllogscreens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zaltaren.callerid.screens.ads.AdBanner

/**
 * Composable singletons for ContactCallHistoryScreen.
 * These lambdas are non-capturing.
 */
internal object ComposableSingletonsContactCallHistoryScreen {

    /**
     * Full-width banner with 4dp of padding above and below.
     */
    internal val bannerAd: @Composable () -> Unit = {
        AdBanner(
            adUnitId = "YOUR_BANNER_AD_UNIT_ID",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        )
    }

    /**
     * Fixed 14sp label with no colour or style given here, so those come from the surrounding
     * theme defaults.
     */
    internal val contactDetailsLabel: @Composable () -> Unit = {
        Text(
            text = "Contact Details",
            fontSize = 14.sp
        )
    }

    /**
     * Same sizing as the contact details label, so the two labels match.
     */
    internal val callNumberLabel: @Composable () -> Unit = {
        Text(
            text = "Call Number",
            fontSize = 14.sp
        )
    }

    /**
     * Taken from the auto-mirrored icon set, so it flips in right-to-left layouts; drawn at 20dp
     * with a fixed tint.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF1F2937)
        )
    }

    /**
     * Has no size modifier, so it uses Icon's default size, unlike the back and call icons.
     */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "More",
            tint = Color(0xFF4B5563)
        )
    }

    /**
     * Smallest of the three icons; its content description is what accessibility services
     * announce.
     */
    internal val callIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Call,
            contentDescription = "Call",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF2563EB)
        )
    }
}
