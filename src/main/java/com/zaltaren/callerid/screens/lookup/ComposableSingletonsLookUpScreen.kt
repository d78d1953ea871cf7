package com.zaltaren.callerid.screens.lookup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.zaltaren.callerid.screens.ads.NativeAdComposable
import com.zaltaren.callerid.screens.ads.NativeAdTemplate

/**
 * Holds one shared instance of each content lambda that the lookup screen uses, so every
 * composition gets the same object rather than a new one.
 */
internal object ComposableSingletonsLookUpScreen {
    /**
     * Each lambda is built once, when the class loads. The Compose compiler wraps each body so it
     * runs only when the composer says this group must execute; otherwise skipToGroupEnd keeps the
     * composer in step with the previous pass.
     */
    // Large native ad shown inside a card
    internal val largeNativeAd: @Composable ColumnScope.() -> Unit = {
            NativeAdComposable(
                "ca-app-pub-0000000000000000/0000000000",
                NativeAdTemplate.LARGE,
                Modifier.fillMaxWidth()
            )
        }
    // Placeholder text of the phone number field
    internal val phoneNumberPlaceholder: @Composable () -> Unit = {
            Text(
                "Enter phone number",
                color = Color(0xFFA8B0BB),
                fontSize = 15.sp
            )
        }
    // Label of the "Clear" text button
    internal val clearLabel: @Composable RowScope.() -> Unit = {
            // The text colour comes from the screen's shared Primary value, not from a literal.
            Text(
                "Clear",
                color = Primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
}
