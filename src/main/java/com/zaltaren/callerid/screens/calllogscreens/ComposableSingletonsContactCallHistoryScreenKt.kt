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
internal object ComposableSingletonsContactCallHistoryScreenKt {

    /**
     * Stored once in this object, so every recomposition reuses the same lambda instance instead
     * of allocating a new one.
     */
    internal val lambda_1658027731: @Composable () -> Unit = {
        AdBanner(
            adUnitId = "YOUR_BANNER_AD_UNIT_ID",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        )
    }

    internal val lambda_128565465: @Composable () -> Unit = {
        Text(
            text = "Contact Details",
            fontSize = 14.sp
        )
    }

    internal val lambda_444360258: @Composable () -> Unit = {
        Text(
            text = "Call Number",
            fontSize = 14.sp
        )
    }

    /**
     * Colors are ARGB; the 0xFF alpha byte makes each tint fully opaque.
     */
    internal val lambda_129000603: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF1F2937)
        )
    }

    /**
     * Without a size modifier, this icon keeps its own size, unlike the 20dp and 16dp icons here.
     */
    internal val lambda_1923421218: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "More",
            tint = Color(0xFF4B5563)
        )
    }

    internal val lambda_762566796: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Call,
            contentDescription = "Call",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF2563EB)
        )
    }
}
