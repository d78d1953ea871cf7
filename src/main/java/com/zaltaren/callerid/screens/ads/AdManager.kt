/*
 * Loads, caches and shows every AdMob format the app uses: banner, native, interstitial, rewarded
 * and app-open ads, all through one process-wide singleton. Each full-screen format keeps one
 * loaded ad and a loading flag, and that ad is cleared just before it is shown, so each ad shows
 * at most once and a new load can start. Native ads instead go into a FIFO queue per ad unit, and
 * a lock on the cache map guards the queues, the in-flight unit set and the ready listeners.
 * Trigger counters gate how often ads appear: a persisted counter for app-open ads, and in-memory
 * navigation, cooldown and per-session counts for interstitials.
 */
package com.zaltaren.callerid.screens.ads

import android.content.Context
import android.util.Log
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.ArrayDeque
import java.util.Date

/**
 * AdManager
 *
 * Handles AdMob initialization, Banner, Native, Interstitial, Rewarded and App Open Ads.
 *
 * Rules:
 * - Native ads are cached per ad unit, up to 4 per unit.
 * - Interstitial cooldown is 30 seconds and max 5 shows per session.
 * - App Open shows only when the counter reaches a multiple of 5.
 */
object AdManager {
    private const val TAG = "AdManager"
    /**
     * SharedPreferences file and key that hold the app-open trigger counter, so the count survives
     * process restarts, unlike the in-memory interstitial counters below.
     */
    private const val APP_OPEN_PREFS = "app_open_ad_preferences"
    private const val KEY_APP_OPEN_COUNTER = "app_open_counter"

    private const val APP_OPEN_AD_EVERY_NTH_RETURN = 5
    /**
     * Measured from the moment an interstitial is dismissed, not from when it is shown.
     */
    private const val INTERSTITIAL_COOLDOWN_MS = 30000L
    private const val MAX_INTERSTITIAL_PER_SESSION = 5

    /**
     * Set only inside the SDK completion callback, so a call made before the SDK reports
     * completion passes the guard again.
     */
    private var isInitialized = false

    // App Open
    private var appOpenAd: AppOpenAd? = null
    private var isAppOpenLoading = false
    private var isAppOpenShowing = false
    /**
     * Wall-clock time of the last successful app-open load, used for the four-hour freshness
     * check; reset to 0 when the ad is taken for showing.
     */
    private var appOpenLoadTime: Long = 0L

    // Native ad queues, one per ad unit.
    private val nativeAdCaches = mutableMapOf<String, ArrayDeque<NativeAd>>()
    /**
     * Hard cap on queued ads per unit, applied both to the requested count and when each loaded ad
     * arrives.
     */
    private const val MAX_NATIVE_CACHE_SIZE = 4
    /**
     * Threshold below which preloadIfNeeded starts a new batch; with 2, a unit holding 0 or 1 ads
     * is refilled.
     */
    private const val MIN_NATIVE_CACHE_SIZE = 2
    /**
     * Units that have a preload batch in flight; a unit is added before its loads start and
     * removed once every request in the batch has succeeded or failed.
     */
    private val nativeLoadingUnits = mutableSetOf<String>()
    /**
     * Callbacks run after each native ad arrives for a unit, whether or not that ad fit in the
     * queue.
     */
    private val nativeReadyListeners = mutableMapOf<String, MutableSet<() -> Unit>>()

    // Interstitial
    private var interstitialAd: InterstitialAd? = null
    private var isInterstitialLoading = false
    /**
     * Counts only interstitials the user dismissed; cleared by resetInterstitialSession.
     */
    private var interstitialCountInSession = 0
    private var lastInterstitialShowTime = 0L
    /**
     * Counts calls to showInterstitialEveryNNavigations; every fifth call tries to show an ad.
     */
    private var navigationCounter = 0 // Used for every 5 navigations

    // Rewarded Ad
    private var rewardedAd: RewardedAd? = null
    private var isRewardedLoading = false

    /**
     * Uses the application context so that no activity is held by the SDK; errors are only logged,
     * leaving isInitialized false so a later call retries.
     */
    fun initialize(context: Context) {
        if (isInitialized) {
            Log.d(TAG, "AdMob already initialized")
            return
        }

        try {
            MobileAds.initialize(context.applicationContext) {
                isInitialized = true
                Log.d(TAG, "AdMob SDK initialized")
            }
        } catch (e: Exception) {
            Log.e(TAG, "AdMob initialization failed", e)
        }
    }

    // =========================
    // App Open Ad
    // =========================

    fun loadAppOpenAd(
        context: Context,
        adUnitId: String
    ) {
        if (adUnitId.isBlank()) {
            Log.e(TAG, "App Open Ad loading skipped: empty ad unit ID")
            return
        }

        // One load at a time; the flag is cleared in both load callbacks and in the catch block,
        // so a failed load never leaves it stuck.
        if (isAppOpenLoading) {
            Log.d(TAG, "App Open Ad loading already in progress")
            return
        }

        // A fresh, unused ad is kept rather than replaced; an ad older than four hours fails this
        // check and is reloaded.
        if (isAppOpenAdAvailable()) {
            Log.d(TAG, "App Open Ad already available")
            return
        }

        isAppOpenLoading = true
        Log.d(TAG, "Loading App Open Ad...")

        val request = AdRequest.Builder().build()

        try {
            AppOpenAd.load(
                context.applicationContext,
                adUnitId,
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isAppOpenLoading = false
                        appOpenLoadTime = Date().time
                        Log.d(TAG, "App Open Ad loaded successfully")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isAppOpenLoading = false
                        appOpenAd = null
                        Log.e(
                            TAG,
                            "App Open Ad failed to load. code=${loadAdError.code}, message=${loadAdError.message}"
                        )
                    }
                }
            )
        } catch (e: Exception) {
            isAppOpenLoading = false
            Log.e(TAG, "App Open Ad loading exception", e)
        }
    }

    /**
     * True only when an ad is held and it loaded less than four hours ago. For example, an ad
     * loaded at time T counts as available at T plus 3h59m and not at T plus 4h; with no ad held,
     * the result is false whatever the time.
     */
    private fun isAppOpenAdAvailable(): Boolean {
        val dateDifference = Date().time - appOpenLoadTime
        val numMilliSecondsPerHour = 3600000L
        val fourHoursInMilliSeconds = numMilliSecondsPerHour * 4L

        return appOpenAd != null && dateDifference < fourHoursInMilliSeconds
    }

    private fun getAppOpenCounter(context: Context): Int {
        val prefs = context.getSharedPreferences(
            APP_OPEN_PREFS,
            Context.MODE_PRIVATE
        )
        return prefs.getInt(KEY_APP_OPEN_COUNTER, 0)
    }

    private fun saveAppOpenCounter(
        context: Context,
        counter: Int
    ) {
        // apply() writes in the background, but the in-memory preferences object holds the new
        // value at once, so the next getAppOpenCounter call sees it.
        context.getSharedPreferences(
            APP_OPEN_PREFS,
            Context.MODE_PRIVATE
        ).edit()
            .putInt(KEY_APP_OPEN_COUNTER, counter)
            .apply()
    }

    /**
     * After a reset, the next trigger falls on the fifth following call.
     */
    fun resetAppOpenCounter(context: Context) {
        saveAppOpenCounter(context, 0)
        Log.d(TAG, "App Open counter reset")
    }

    /**
     * Logic:
     * - Every call increments the stored counter.
     * - On counts 5, 10, 15...:
     *   - If ad is ready, show it.
     *   - If ad is not ready, load it now.
     * - onAdDismissed is invoked right away in every case.
     */
    fun showAppOpenAdEveryNThTime(
        activity: ComponentActivity,
        adUnitId: String,
        onAdDismissed: () -> Unit = {}
    ) {
        // While an app-open ad is on screen, the call returns without touching the counter and
        // without invoking onAdDismissed.
        if (isAppOpenShowing) {
            Log.d(TAG, "App Open Ad already showing. Trigger ignored.")
            return
        }

        // Read, increment and store on every call. For example, a stored 4 becomes 5, and 5 % 5 ==
        // 0 triggers; a stored 5 becomes 6 and does not.
        val currentCount = getAppOpenCounter(activity) + 1
        saveAppOpenCounter(activity, currentCount)

        Log.d(TAG, "App Open counter = $currentCount / $APP_OPEN_AD_EVERY_NTH_RETURN")

        val shouldTrigger =
            currentCount % APP_OPEN_AD_EVERY_NTH_RETURN == 0

        if (!shouldTrigger) {
            // The next multiple of the interval: for a count of 7, (7 / 5 + 1) * 5 = 10.
            Log.d(
                TAG,
                "App Open Ad skipped. Next trigger at ${((currentCount / APP_OPEN_AD_EVERY_NTH_RETURN) + 1) * APP_OPEN_AD_EVERY_NTH_RETURN}"
            )

            // Loading on calls that do not trigger gives the ad time to be ready when the count
            // reaches the next multiple.
            if (!isAppOpenAdAvailable()) {
                loadAppOpenAd(activity, adUnitId)
            }

            onAdDismissed()
            return
        }

        Log.d(TAG, "App Open Ad trigger reached at counter $currentCount")

        // The ad is only started here; showing completes later through the SDK callbacks, which do
        // not call onAdDismissed.
        if (isAppOpenAdAvailable()) {
            Log.d(TAG, "App Open Ad is ready. Showing now.")
            showLoadedAppOpenAd(
                context = activity,
                adUnitId = adUnitId
            )
            onAdDismissed()
        } else {
            Log.d(TAG, "App Open Ad not ready on trigger. Loading for next trigger.")
            loadAppOpenAd(activity, adUnitId)
            onAdDismissed()
        }
    }

    /**
     * Shows the held app-open ad on the given activity and refills the slot once the ad closes or
     * cannot be shown. If no ad is held, it starts a load instead.
     */
    private fun showLoadedAppOpenAd(
        context: Context,
        adUnitId: String
    ) {
        val activity = context as? ComponentActivity

        if (activity == null) {
            Log.e(TAG, "Cannot show App Open Ad: Context is not ComponentActivity")
            return
        }

        if (isAppOpenShowing) {
            Log.d(TAG, "App Open Ad is already showing")
            return
        }

        val ad = appOpenAd

        if (ad == null) {
            Log.d(TAG, "showLoadedAppOpenAd called but ad is null")
            loadAppOpenAd(activity, adUnitId)
            return
        }

        // Taking the ad out of the slot before showing means isAppOpenAdAvailable reports false
        // and loadAppOpenAd is free to fetch the next ad while this one is on screen.
        appOpenAd = null
        appOpenLoadTime = 0L

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // The showing flag is set only when the SDK reports the ad on screen, not when
                // show() is called, so a trigger in between is not blocked.
                isAppOpenShowing = true
                Log.d(TAG, "App Open Ad shown successfully")
            }

            override fun onAdDismissedFullScreenContent() {
                isAppOpenShowing = false
                Log.d(TAG, "App Open Ad dismissed")
                // Reloading after dismissal keeps an ad ready for the next trigger.
                loadAppOpenAd(activity, adUnitId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                isAppOpenShowing = false
                Log.e(TAG, "App Open Ad failed to show: ${adError.message}")
                loadAppOpenAd(activity, adUnitId)
            }
        }

        try {
            ad.show(activity)
        } catch (e: Exception) {
            isAppOpenShowing = false
            Log.e(TAG, "Exception while showing App Open Ad", e)
            loadAppOpenAd(activity, adUnitId)
        }
    }

    // =========================
    // Banner Ad
    // =========================

    fun loadBanner(
        context: Context,
        adView: AdView,
        onLoaded: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        try {
            // The listener is attached before loadAd so that the load result reaches onLoaded or
            // onFailed.
            adView.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    Log.d(TAG, "Adaptive banner loaded")
                    onLoaded?.invoke()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(TAG, "Banner failed: ${adError.message}")
                    onFailed?.invoke()
                }
            }

            adView.loadAd(AdRequest.Builder().build())

        } catch (e: Exception) {
            Log.e(TAG, "Banner exception", e)
            onFailed?.invoke()
        }
    }

    // =========================
    // Native Ad Cache
    // =========================

    fun preloadNativeAds(
        context: Context,
        adUnitId: String,
        count: Int = AdIds.Config.NATIVE_PRELOAD_COUNT
    ) {
        if (adUnitId.isBlank()) return

        // Keeps the request within 1 to 4: a count of 10 becomes 4 and a count of 0 becomes 1.
        val safeCount = count.coerceIn(1, MAX_NATIVE_CACHE_SIZE)
        // Checking the queue and marking the unit as loading in one locked block means two
        // concurrent callers cannot both start a batch for the same unit.
        val shouldStartLoading = synchronized(nativeAdCaches) {
            val cache = nativeAdCaches.getOrPut(adUnitId) { ArrayDeque() }
            if (cache.size >= safeCount || adUnitId in nativeLoadingUnits) {
                false
            } else {
                nativeLoadingUnits.add(adUnitId)
                true
            }
        }
        if (!shouldStartLoading) return

        val appContext = context.applicationContext
        // Only the shortfall is requested: a queue of 1 with a target of 3 gives 2 loads.
        val requestedLoads = synchronized(nativeAdCaches) {
            val cache = nativeAdCaches.getOrPut(adUnitId) { ArrayDeque() }
            // Only request what is missing to reach the target count.
            (safeCount - cache.size).coerceAtLeast(0)
        }
        // With nothing to request, the unit is unmarked here, because no callback would ever call
        // finishLoad.
        if (requestedLoads == 0) {
            synchronized(nativeAdCaches) { nativeLoadingUnits.remove(adUnitId) }
            return
        }
        // Belongs to this batch only; it is changed under the cache lock because the load
        // callbacks may run on other threads.
        var completed = 0

        // Called exactly once per request, on success, failure or exception, so the unit leaves
        // nativeLoadingUnits after the last of requestedLoads reports in.
        fun finishLoad() {
            val allLoadsFinished = synchronized(nativeAdCaches) {
                completed++
                completed >= requestedLoads
            }
            if (allLoadsFinished) {
                synchronized(nativeAdCaches) { nativeLoadingUnits.remove(adUnitId) }
            }
        }

        repeat(requestedLoads) {
            try {
                AdLoader.Builder(appContext, adUnitId)
                    .forNativeAd { nativeAd ->
                        val added = synchronized(nativeAdCaches) {
                            val cache = nativeAdCaches.getOrPut(adUnitId) { ArrayDeque() }
                            // Re-checked at arrival because other batches or callers may have
                            // changed the queue since the request was made.
                            if (cache.size < MAX_NATIVE_CACHE_SIZE) {
                                cache.addLast(nativeAd)
                                true
                            } else {
                                false
                            }
                        }
                        if (!added) {
                            // An ad that does not fit in the queue is destroyed, since nothing
                            // else holds it.
                            nativeAd.destroy()
                        }
                        Log.d(TAG, "Native ad cached for $adUnitId")

                        // Listeners are copied under the lock and invoked outside it, so a
                        // listener can call getNativeAd or add and remove listeners without
                        // altering the set during iteration.
                        val listeners = synchronized(nativeAdCaches) {
                            nativeReadyListeners[adUnitId]?.toList().orEmpty()
                        }
                        listeners.forEach { listener ->
                            try {
                                listener.invoke()
                            } catch (e: Exception) {
                                Log.w(TAG, "Native listener failed", e)
                            }
                        }

                        finishLoad()
                    }
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build()
                    )
                    .withAdListener(object : AdListener() {
                        // A failed load still counts toward completion; otherwise the unit would
                        // stay marked as loading and block every later preload.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.e(TAG, "Native failed for $adUnitId: ${adError.message}")
                            finishLoad()
                        }
                    })
                    .build()
                    .loadAd(AdRequest.Builder().build())
            } catch (e: Exception) {
                Log.e(TAG, "Native preload exception for $adUnitId", e)
                // An exception while building or starting the load also counts, for the same
                // reason.
                finishLoad()
            }
        }
    }

    /**
     * Refills a unit with the default count only when its queue is below the minimum and no batch
     * is in flight; for example, a queue of 1 with no loads running starts a preload.
     */
    fun preloadIfNeeded(context: Context, adUnitId: String) {
        if (adUnitId.isBlank()) return
        val shouldPreload = synchronized(nativeAdCaches) {
            (nativeAdCaches[adUnitId]?.size ?: 0) < MIN_NATIVE_CACHE_SIZE &&
                adUnitId !in nativeLoadingUnits
        }
        if (shouldPreload) {
            preloadNativeAds(context, adUnitId)
        }
    }

    /**
     * Returns the oldest queued ad and removes it from the queue, so destroy() will not destroy it
     * later; returns null for a blank unit or an empty queue.
     */
    fun getNativeAd(adUnitId: String): NativeAd? {
        if (adUnitId.isBlank()) return null
        return synchronized(nativeAdCaches) {
            val cache = nativeAdCaches[adUnitId]
            if (cache == null || cache.isEmpty()) null else cache.removeFirst()
        }
    }

    fun getNativeAdCacheSize(adUnitId: String): Int {
        return synchronized(nativeAdCaches) {
            nativeAdCaches[adUnitId]?.size ?: 0
        }
    }

    /**
     * Listeners are kept in a set, so adding the same function instance twice registers it once.
     */
    fun addNativeAdReadyListener(adUnitId: String, listener: () -> Unit) {
        synchronized(nativeAdCaches) {
            nativeReadyListeners.getOrPut(adUnitId) { mutableSetOf() }.add(listener)
        }
    }

    /**
     * Removal matches by equality, so the caller must pass the same function instance it added; an
     * emptied set is dropped from the map.
     */
    fun removeNativeAdReadyListener(adUnitId: String, listener: () -> Unit) {
        synchronized(nativeAdCaches) {
            nativeReadyListeners[adUnitId]?.remove(listener)
            if (nativeReadyListeners[adUnitId]?.isEmpty() == true) {
                nativeReadyListeners.remove(adUnitId)
            }
        }
    }

    // =========================
    // Interstitial Ad
    // =========================

    fun loadInterstitial(
        context: Context,
        adUnitId: String
    ) {
        if (adUnitId.isBlank()) return
        // A held ad is not replaced; showInterstitial clears the slot first, so the reload after
        // showing goes through.
        if (isInterstitialLoading || interstitialAd != null) return

        isInterstitialLoading = true

        try {
            InterstitialAd.load(
                context.applicationContext,
                adUnitId,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {

                    override fun onAdLoaded(ad: InterstitialAd) {
                        isInterstitialLoading = false
                        interstitialAd = ad
                        Log.d(TAG, "Interstitial loaded")
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        isInterstitialLoading = false
                        interstitialAd = null
                        Log.e(TAG, "Interstitial failed: ${adError.message}")
                    }
                }
            )
        } catch (e: Exception) {
            isInterstitialLoading = false
            Log.e(TAG, "Interstitial exception", e)
        }
    }

    /**
     * Checks run in order: activity, cooldown, session limit, loaded ad. On any false result,
     * onContinue runs at once. On true, it runs later from the dismiss or failed-to-show callback,
     * so the caller should continue only through onContinue.
     */
    fun showInterstitial(
        context: Context,
        adUnitId: String,
        onContinue: () -> Unit
    ): Boolean {
        val activity = context as? ComponentActivity

        if (activity == null) {
            onContinue()
            return false
        }

        val now = System.currentTimeMillis()

        // With last shown at 100000 ms and now at 120000 ms, the 20000 ms gap is under 30000, so
        // the ad is skipped; the initial 0 lets the first show pass.
        if (now - lastInterstitialShowTime < INTERSTITIAL_COOLDOWN_MS) {
            Log.d(TAG, "Interstitial skipped: cooldown")
            onContinue()
            return false
        }

        if (interstitialCountInSession >= MAX_INTERSTITIAL_PER_SESSION) {
            Log.d(TAG, "Interstitial skipped: session limit")
            onContinue()
            return false
        }

        val ad = interstitialAd

        if (ad == null) {
            Log.d(TAG, "Interstitial not ready")
            // Starts a load so that a later call can show an ad; this call still continues without
            // one.
            loadInterstitial(context, adUnitId)
            onContinue()
            return false
        }

        // Cleared before showing so that the reload in the callbacks is not blocked by the ad
        // already held.
        interstitialAd = null

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Cooldown and session count advance only on dismissal; a failed show leaves both
                // unchanged.
                lastInterstitialShowTime = System.currentTimeMillis()
                interstitialCountInSession += 1
                onContinue()
                loadInterstitial(context, adUnitId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "Interstitial show failed: ${adError.message}")
                onContinue()
                loadInterstitial(context, adUnitId)
            }
        }

        return try {
            ad.show(activity)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Interstitial show exception", e)
            loadInterstitial(context, adUnitId)
            onContinue()
            false
        }
    }

    /**
     * Shows an interstitial every 5 navigations
     */
    fun showInterstitialEveryNNavigations(
        context: Context,
        adUnitId: String,
        onContinue: () -> Unit
    ) {
        // The fifth, tenth and later multiples attempt an interstitial, which can still be skipped
        // by the cooldown or session limit; other calls continue at once.
        navigationCounter++
        if (navigationCounter % 5 == 0) {
            showInterstitial(context, adUnitId, onContinue)
        } else {
            onContinue()
        }
    }

    /**
     * Reset interstitial session count
     */
    fun resetInterstitialSession() {
        // Clears all three interstitial gates, so the next fifth navigation can show an ad right
        // away.
        interstitialCountInSession = 0
        navigationCounter = 0 // Reset navigation counter too
        lastInterstitialShowTime = 0L
    }

    // =========================
    // Rewarded Ad
    // =========================

    fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        onLoaded: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        if (adUnitId.isBlank()) return
        // Skips the load, and neither callback runs, when a load is in progress or an ad is
        // already held.
        if (isRewardedLoading || rewardedAd != null) return

        isRewardedLoading = true

        try {
            RewardedAd.load(
                context.applicationContext,
                adUnitId,
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        isRewardedLoading = false
                        rewardedAd = ad
                        Log.d(TAG, "Rewarded ad loaded successfully")
                        onLoaded?.invoke()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        isRewardedLoading = false
                        rewardedAd = null
                        Log.e(TAG, "Rewarded ad failed to load: ${adError.message}")
                        onFailed?.invoke()
                    }
                }
            )
        } catch (e: Exception) {
            isRewardedLoading = false
            Log.e(TAG, "Rewarded ad exception", e)
            onFailed?.invoke()
        }
    }

    /**
     * Same take-then-show pattern as showInterstitial, without cooldown or session limits.
     * onAdDismissed runs once: at once on a false result, or from the dismiss or failed-to-show
     * callback after a successful show() call.
     */
    fun showRewardedAd(
        context: Context,
        adUnitId: String,
        onUserEarnedReward: (RewardItem) -> Unit,
        onAdDismissed: (() -> Unit)? = null
    ): Boolean {
        val activity = context as? ComponentActivity
        if (activity == null) {
            onAdDismissed?.invoke()
            return false
        }

        val ad = rewardedAd
        if (ad == null) {
            Log.d(TAG, "Rewarded ad not ready")
            loadRewardedAd(context, adUnitId)
            onAdDismissed?.invoke()
            return false
        }

        rewardedAd = null

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Rewarded ad dismissed")
                onAdDismissed?.invoke()
                loadRewardedAd(context, adUnitId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e(TAG, "Rewarded ad failed to show: ${adError.message}")
                onAdDismissed?.invoke()
                loadRewardedAd(context, adUnitId)
            }
        }

        return try {
            // The reward callback is separate from dismissal; it runs only when the SDK reports an
            // earned reward, before or independent of onAdDismissed.
            ad.show(activity) { rewardItem ->
                Log.d(TAG, "User earned reward: ${rewardItem.amount} ${rewardItem.type}")
                onUserEarnedReward(rewardItem)
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Rewarded ad show exception", e)
            loadRewardedAd(context, adUnitId)
            onAdDismissed?.invoke()
            false
        }
    }

    /**
     * Does not check the ad's age, unlike the app-open check.
     */
    fun isRewardedAdReady(): Boolean = rewardedAd != null

    // =========================
    // Helpers
    // =========================

    fun isAppOpenAdReady(): Boolean {
        return isAppOpenAdAvailable()
    }

    fun isAppOpenAdShowing(): Boolean {
        return isAppOpenShowing
    }

    /**
     * Drops every held ad and clears every flag. Native ads are destroyed explicitly, while
     * full-screen ads are only dereferenced. The persisted app-open counter and the interstitial
     * session, cooldown and navigation counters are left as they are.
     */
    fun destroy() {
        appOpenAd = null
        interstitialAd = null
        rewardedAd = null

        isAppOpenLoading = false
        isInterstitialLoading = false
        isRewardedLoading = false
        isAppOpenShowing = false
        appOpenLoadTime = 0L

        // Native queues and listeners are cleared under the same lock the loaders use, so a batch
        // arriving afterward starts from an empty map.
        synchronized(nativeAdCaches) {
            nativeAdCaches.values.forEach { queue ->
                queue.forEach { it.destroy() }
                queue.clear()
            }
            nativeAdCaches.clear()
            nativeLoadingUnits.clear()
            nativeReadyListeners.clear()
        }

        Log.d(TAG, "AdManager destroyed")
    }
}
