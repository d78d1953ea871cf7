package com.zaltaren.callerid.ads

import android.os.Looper
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.rewarded.RewardItem
import com.zaltaren.callerid.screens.ads.AdIds
import com.zaltaren.callerid.screens.ads.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AdManager's rules, run against the ads stand-in (every load answers on the main looper). */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        AdManager.destroy()
        AdManager.resetInterstitialSession()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Robolectric does not fake System.currentTimeMillis, so the last show is moved 31 s back. */
    private fun passCooldown() {
        AdManager::class.java.getDeclaredField("lastInterstitialShowTime")
            .apply { isAccessible = true }
            .setLong(null, System.currentTimeMillis() - 31_000)
    }

    @Test
    fun nativeCacheIsCappedAndRefilledBelowTwo() {
        val unit = AdIds.Native.MEDIUM_LOOKUP
        var readyCalls = 0
        AdManager.addNativeAdReadyListener(unit) { readyCalls++ }

        // A batch in flight blocks a second one for the same unit.
        AdManager.preloadIfNeeded(activity, unit)
        AdManager.preloadIfNeeded(activity, unit)
        idle()
        assertEquals(2, AdManager.getNativeAdCacheSize(unit))
        assertEquals(2, readyCalls)

        // A larger request is clamped to the cap of 4 and only the missing ads are loaded.
        AdManager.preloadNativeAds(activity, unit, count = 10)
        idle()
        assertEquals(4, AdManager.getNativeAdCacheSize(unit))

        repeat(2) { assertNotNull(AdManager.getNativeAd(unit)) }
        AdManager.preloadIfNeeded(activity, unit)
        idle()
        assertEquals(2, AdManager.getNativeAdCacheSize(unit))

        AdManager.getNativeAd(unit)
        AdManager.preloadIfNeeded(activity, unit)
        idle()
        assertEquals(2, AdManager.getNativeAdCacheSize(unit))
    }

    @Test
    fun interstitialKeepsCooldownAndSessionLimit() {
        val unit = AdIds.Interstitial.LOOKUP_SUCCESS
        var continued = 0

        // Nothing loaded yet: the caller continues at once and a load starts.
        assertFalse(AdManager.showInterstitial(activity, unit) { continued++ })
        assertEquals(1, continued)
        idle()

        repeat(5) {
            assertTrue(AdManager.showInterstitial(activity, unit) { continued++ })
            idle() // shown, dismissed: the caller continues and the next ad loads
            assertFalse(AdManager.showInterstitial(activity, unit) { continued++ }) // cooldown
            passCooldown()
        }
        assertFalse(AdManager.showInterstitial(activity, unit) { continued++ }) // session limit
        assertEquals(12, continued)

        AdManager.resetInterstitialSession()
        assertTrue(AdManager.showInterstitial(activity, unit) { continued++ })
    }

    @Test
    fun appOpenAdShowsOnEveryFifthLaunch() {
        val unit = AdIds.AppOpen.MAIN_APP_OPEN
        var dismissed = 0
        for (launch in 1..10) {
            AdManager.showAppOpenAdEveryNThTime(activity, unit) { dismissed++ }
            // Launches in between load the ad ahead; the fifth ones take it to show.
            assertEquals("launch $launch", launch % 5 != 0 && launch > 1, AdManager.isAppOpenAdReady())
            idle()
            assertTrue(AdManager.isAppOpenAdReady()) // loaded, or reloaded after the dismissal
            assertFalse(AdManager.isAppOpenAdShowing())
        }
        assertEquals(10, dismissed)
    }

    @Test
    fun rewardedAdGrantsItsRewardOnlyWhenShown() {
        val unit = AdIds.Rewarded.BONUS_CREDITS
        var reward: RewardItem? = null
        var dismissed = 0

        assertFalse(AdManager.showRewardedAd(activity, unit, { reward = it }, { dismissed++ }))
        assertEquals(1, dismissed)
        assertNull(reward)
        idle()
        assertTrue(AdManager.isRewardedAdReady())

        assertTrue(AdManager.showRewardedAd(activity, unit, { reward = it }, { dismissed++ }))
        assertFalse(AdManager.isRewardedAdReady())
        idle()
        assertNotNull(reward)
        assertEquals(2, dismissed)
        assertTrue(AdManager.isRewardedAdReady())
    }
}
