/*
 * Checks that NativeAdComposable, placed in a bare ComponentActivity, fills itself from
 * AdManager's native cache. The test first registers that activity with the shadow package manager
 * and clears AdManager. It then sets the composable as the activity's content, waits for the ad
 * text and reads the cache size. The clearing must come before the launch so that the slot starts
 * from an empty cache.
 */
package com.zaltaren.callerid.ads

import android.content.ComponentName
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.screens.ads.AdIds
import com.zaltaren.callerid.screens.ads.AdManager
import com.zaltaren.callerid.screens.ads.NativeAdComposable
import com.zaltaren.callerid.screens.ads.NativeAdTemplate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdComposableTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun showsOneCachedAdOnceReady() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The app's manifest declares no bare ComponentActivity to host the composable.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        // Any ads cached by an earlier test are dropped here, so the final count depends only on
        // what this slot loads.
        AdManager.destroy()
        val unit = AdIds.Native.MEDIUM_CALL_LOG

        ActivityScenario.launch<ComponentActivity>(
            android.content.Intent().setComponent(ComponentName(app, ComponentActivity::class.java))
        ).onActivity {
            it.setContent { NativeAdComposable(unit, NativeAdTemplate.MEDIUM) }
        }

        // The cache was empty: the slot preloads a batch of two, takes the first that arrives and
        // shows it, and leaves the other cached.
        compose.onNodeWithText("Test ad").assertIsDisplayed()
        // waitForIdle lets the second ad of the batch arrive before the cache is counted: two
        // loaded, one taken for display, one left.
        compose.waitForIdle()
        assertEquals(1, AdManager.getNativeAdCacheSize(unit))
    }
}
