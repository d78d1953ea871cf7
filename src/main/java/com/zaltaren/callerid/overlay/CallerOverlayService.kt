/*
 * Runs a foreground service that draws caller-information windows over other apps during and after
 * a call. Start intents drive it through an action extra. A show request advances the lookup
 * counter, removes the old full card and starts a lookup coroutine. A hide request swaps the small
 * draggable card for the full post-call card, built from the number and user kept in the shared
 * fields. The full card fills its theme, last-call time and photo from background coroutines that
 * post back to the main thread. It also shows banner and native ads, which a main-looper timer
 * reloads every ten seconds until the card is removed; removing a card destroys its ads, and
 * onDestroy tears down every window, timer and coroutine.
 */
package com.zaltaren.callerid.overlay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.R
import com.zaltaren.callerid.database.User
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.ads.AdManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The service keeps at most one compact card and one full card attached at a time, because each
 * show method first removes its own earlier window.
 */
class CallerOverlayService : Service() {

    companion object {
        private const val TAG = "CallerOverlayService"
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "caller_overlay_channel"

        /**
         * Keys and values that onStartCommand reads from extras. The action travels in
         * EXTRA_ACTION, not as the intent's own action.
         */
        const val ACTION_SHOW_CALL = "show_call"
        const val ACTION_HIDE_CALL = "hide_call"
        const val EXTRA_PHONE_NUMBER = "phone_number"
        const val EXTRA_CALL_TYPE = "call_type"
        const val EXTRA_ACTION = "action"

        private const val BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"
        private const val NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID"
        /**
         * Sets the gap between timer-driven reloads of both ad slots, and also the delay before
         * the first reload after a full card appears.
         */
        private const val AD_REFRESH_INTERVAL_MS = 10_000L
    }

    private lateinit var windowManager: WindowManager

    /**
     * Holds the small in-call card. It is null when no compact window is attached or when adding
     * one failed.
     */
    private var compactOverlayView: View? = null

    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    /**
     * Holds the full post-call card. Ad callbacks compare against this reference to drop results
     * meant for an earlier card.
     */
    private var overlayView: View? = null
    /**
     * Holds the ad objects owned by the current full card. They are destroyed and cleared whenever
     * the card is removed or an ad is replaced.
     */
    private var bannerAdView: AdView? = null
    private var currentNativeAd: NativeAd? = null

    internal lateinit var repository: ContactRepository

    /**
     * Tags each lookup. startCallerLookup and the hide action both increment it, so an id captured
     * before an increment no longer equals it.
     */
    internal var currentLookupId: Int = 0
    /**
     * Holds the number and user of the latest call, which showPostCallOverlay reads after the call
     * ends. currentUser is reset to null at each new lookup.
     */
    internal var currentPhoneNumber: String? = null
    internal var currentUser: User? = null
    /**
     * Set when the user closes the compact card with its button. The next lookup clears it.
     */
    internal var compactOverlayDismissed = false
    /**
     * Stops a second hide intent for the same call from building the post-call card again. A new
     * lookup resets it.
     */
    private var postCallOverlayShown = false

    /**
     * Bound to the main looper, so the timer's ad reloads touch views on the UI thread.
     */
    private val adRefreshHandler = Handler(Looper.getMainLooper())

    /**
     * Reloads both ads for the current full card and schedules itself again. Once overlayView is
     * null it stops rescheduling, so the chain ends by itself.
     */
    private val adRefreshRunnable = object : Runnable {
        override fun run() {
            overlayView?.let {
                Log.d(TAG, "Refreshing ads via timer")
                loadBannerAd(it)
                loadNativeAd(it)
                adRefreshHandler.postDelayed(this, AD_REFRESH_INTERVAL_MS)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Caller overlay service started")

        repository = ContactRepository(applicationContext)

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // On API 26 and up, startForeground needs the channel to exist before it posts the
        // notification, so the channel is created first.
        createNotificationChannel()
        startServiceForeground()
    }

    /**
     * Promotes the service to foreground with the persistent notification. On API 34 and up it
     * passes the special-use type, which the platform requires to match a type declared for the
     * service. If promotion throws, the service stops itself rather than running in the
     * background.
     */
    private fun startServiceForeground() {
        val notification = createNotification()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceCompat.startForeground(
                    this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            Log.d(TAG, "CallerOverlayService is now foreground")
        } catch (e: SecurityException) {
            Log.e(TAG, "SecurityException starting CallerOverlayService", e)
            stopSelf()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting CallerOverlayService foreground service", e)
            stopSelf()
        }
    }

    /**
     * Reads the action and number from extras. A sticky restart delivers a null intent, so both
     * are null and no branch runs; any other or missing action is also ignored. It always returns
     * START_STICKY, asking the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "CallerOverlayService command received")

        val action = intent?.getStringExtra(EXTRA_ACTION)
        val phoneNumber = intent?.getStringExtra(EXTRA_PHONE_NUMBER)

        Log.d(TAG, "onStartCommand action=$action number=$phoneNumber")

        when (action) {
            ACTION_SHOW_CALL -> {
                // A blank or missing number is logged and dropped without touching any window.
                if (!phoneNumber.isNullOrBlank()) {
                    startCallerLookup(phoneNumber)
                } else {
                    Log.e(TAG, "Phone number is null or empty")
                }
            }

            ACTION_HIDE_CALL -> {
                if(postCallOverlayShown){
                    Log.d(TAG, "Ignoring duplicate hide_call - post-call overlay already shown")
                    return START_STICKY
                }
                // The flag is set before the work, so a second hide for the same call returns
                // early above.
                postCallOverlayShown = true
                // Advances the id that the running lookup captured.
                currentLookupId++
                hideCompactOverlay()
                // Uses whatever number and user the last lookup left. If no number was ever
                // stored, nothing appears.
                showPostCallOverlay()
            }
        }

        return START_STICKY
    }

    /**
     * The new id is captured here, before launching, so the value handed to lookupCaller is fixed
     * at call time. The hide guard is cleared and any full card left from the previous call is
     * removed before the lookup starts.
     */
    private fun startCallerLookup(phoneNumber: String) {
        val lookupId = ++currentLookupId
        postCallOverlayShown=false
        hideOverlay()
        serviceScope.launch {
            // The coroutine is dispatched to the main thread rather than run inline, so these
            // fields change after this method returns, not immediately.
            currentPhoneNumber = phoneNumber
            currentUser = null
            compactOverlayDismissed = false
            // The repository is read on IO. The rest of the coroutine runs on Main, because
            // serviceScope uses the main dispatcher. A newer call or the end of this call makes
            // the result stale.
            lookupCaller(lookupId, phoneNumber)
        }
    }

    /**
     * Builds and adds the small in-call card, and skips silently when overlay permission is
     * missing. It is internal, so other code in the module can raise it with a lookup result. A
     * null user gets the blue theme and generic icon. A user flagged spam gets the red theme and
     * any other user blue, and for both a photo load then starts in the background.
     */
    internal fun showCompactOverlay(phoneNumber: String, user: User?) {
        if (!Settings.canDrawOverlays(this)) {
            Log.e(TAG, "Overlay permission not granted")
            return
        }
        hideCompactOverlay()

        // Asks AdManager to have a native ad ready under this unit id, so loadNativeAd can take it
        // when the full card appears.
        AdManager.preloadIfNeeded(this, NATIVE_AD_UNIT_ID)

        try {
            val view = LayoutInflater.from(this).inflate(
                R.layout.overlay_caller_compact, null
            )
            // Stored before the view is filled, so a failure below resets it to null in the catch.
            compactOverlayView = view

            val compactHeader = view.findViewById<RelativeLayout>(R.id.compactHeader)
            val compactAvatarFrame = view.findViewById<FrameLayout>(R.id.compactAvatarFrame)
            val compactCallerImage = view.findViewById<ImageView>(R.id.compactCallerImage)
            val compactCallerInitial = view.findViewById<ImageView>(R.id.compactCallerInitial)
            val compactCallerName = view.findViewById<TextView>(R.id.compactCallerName)
            val compactNumber = view.findViewById<TextView>(R.id.compactNumber)
            val compactCloseBtn = view.findViewById<TextView>(R.id.compactCloseBtn)

            compactNumber.text = phoneNumber

            if (user == null) {
                compactCallerName.text = "Unknown Caller"
                compactHeader.setBackgroundResource(R.drawable.bg_header_blue)
                compactAvatarFrame.setBackgroundResource(R.drawable.bg_avatar_blue)
                compactCallerInitial.setImageResource(R.drawable.person_outline_blue)
                compactCallerInitial.visibility = View.VISIBLE
                compactCallerImage.visibility = View.GONE
            } else {
                // A blank name falls back to the same label a null user gets.
                compactCallerName.text = user.name.takeIf { it.isNotBlank() } ?: "Unknown Caller"

                if (user.spam) {
                    compactHeader.setBackgroundResource(R.drawable.bg_header_red)
                    compactAvatarFrame.setBackgroundResource(R.drawable.bg_avatar_red)
                    compactCallerInitial.setImageResource(R.drawable.person_outline_red)
                } else {
                    compactHeader.setBackgroundResource(R.drawable.bg_header_blue)
                    compactAvatarFrame.setBackgroundResource(R.drawable.bg_avatar_blue)
                    compactCallerInitial.setImageResource(R.drawable.person_outline_blue)
                }

                // The generic icon shows until loadCallerImage finds a photo, so the avatar has
                // content while the photo loads.
                compactCallerInitial.visibility = View.VISIBLE
                compactCallerImage.visibility = View.GONE

                loadCallerImage(user, phoneNumber, compactCallerImage, compactCallerInitial)
            }

            // The flag stays set until the next lookup clears it.
            compactCloseBtn.setOnClickListener {
                compactOverlayDismissed = true
                hideCompactOverlay()
            }

            // TYPE_APPLICATION_OVERLAY is required for app overlays from API 26; older versions
            // use TYPE_PHONE.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE

            // Because the window is not focusable, key input stays with the app beneath while the
            // card still takes touches on itself. Wrap-content size keeps it a small card.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.CENTER
            params.x = 0
            params.y = 0

            // The window must be attached before setupDraggable, whose updateViewLayout calls act
            // on an attached view.
            windowManager.addView(view, params)
            setupDraggable(view, params)

        } catch (e: Exception) {
            Log.e(TAG, "Error showing compact overlay", e)
            compactOverlayView = null
        }
    }

    /**
     * Removes the compact card if it is attached and always clears the reference. A removal error
     * therefore cannot leave a view that a later call would try to remove again.
     */
    private fun hideCompactOverlay() {
        compactOverlayView?.let { view ->
            try {
                if (view.isAttachedToWindow) {
                    windowManager.removeView(view)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error removing compact overlay", e)
            }
        }
        compactOverlayView = null
    }

    /**
     * Shows the full card for the last stored number with the stored user. That user may be null,
     * which yields the unknown-caller layout.
     */
    private fun showPostCallOverlay() {
        val number = currentPhoneNumber
        if (number.isNullOrBlank()) return

        showOverlay(number, currentUser)
    }

    /**
     * Replaces any current full card with a new one spanning the screen width. After adding it, it
     * loads both ads and restarts the refresh timer. Pending callbacks are removed first, so there
     * is a single timer chain even when this runs twice. On any failure the reference is cleared,
     * so later ad callbacks see no card.
     */
    private fun showOverlay(phoneNumber: String, user: User?) {
        if (!Settings.canDrawOverlays(this)) return

        hideOverlay()

        try {
            val view = LayoutInflater.from(this).inflate(
                R.layout.overlay_caller,
                null
            )
            overlayView = view

            setupCallerInformation(view, user, phoneNumber)
            setupClickListeners(view, phoneNumber)

            val type =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    WindowManager.LayoutParams.TYPE_PHONE

            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.CENTER
            params.x = 0
            params.y = 0

            windowManager.addView(view, params)
            setupDraggable(view, params)
            loadBannerAd(view)
            loadNativeAd(view)
            adRefreshHandler.removeCallbacks(adRefreshRunnable)
            adRefreshHandler.postDelayed(adRefreshRunnable, AD_REFRESH_INTERVAL_MS)

        } catch (e: Exception) {
            Log.e(TAG, "Error showing overlay", e)
            overlayView = null
        }
    }


    /**
     * Fills the full card's texts and theme. Marking the texts selected lets marquee ellipsizing
     * scroll where the layout enables it.
     */
    private fun setupCallerInformation(view: View, user: User?, phoneNumber: String) {
        val callerName = view.findViewById<TextView>(R.id.callerName)
        val numberText = view.findViewById<TextView>(R.id.numberText)
        val countryText = view.findViewById<TextView>(R.id.countryText)
        val lastCallText = view.findViewById<TextView>(R.id.lastCallText)
        val callerInitial = view.findViewById<ImageView>(R.id.callerInitial)
        val avatarFrame = view.findViewById<CardView>(R.id.avatarFrame)
        val callerImage = view.findViewById<ImageView>(R.id.callerImage)
        val headerLayout = view.findViewById<LinearLayout>(R.id.headerLayout)
        val btnViewProfile = view.findViewById<Button>(R.id.btnViewProfile)

        callerName.isSelected = true
        numberText.isSelected = true
        countryText.isSelected = true
        lastCallText.isSelected = true

        numberText.text = phoneNumber

        // The call-log scan runs on IO and only the text update returns to Main. It starts before
        // the user check, so the last-call line is filled for unknown callers too.
        serviceScope.launch(Dispatchers.IO) {
            val lastCall = getFormattedLastCallTime(phoneNumber)
            withContext(Dispatchers.Main) {
                showLastCall(lastCall, lastCallText)
            }
        }

        // Unknown callers get the blue theme, a blank location line and the generic icon, and no
        // photo lookup is attempted.
        if (user == null) {
            applySafeTheme(headerLayout, btnViewProfile)
            applySafeAvatarTheme(avatarFrame, callerInitial)
            callerName.text = "Unknown Caller"
            countryText.text = ""
            callerInitial.visibility = View.VISIBLE
            callerImage.visibility = View.GONE
            return
        }

        if (user.spam) {
            applySpamTheme(headerLayout, btnViewProfile)
            applySpamAvatarTheme(avatarFrame, callerInitial)
        } else {
            applySafeTheme(headerLayout, btnViewProfile)
            applySafeAvatarTheme(avatarFrame, callerInitial)
        }

        callerName.text = user.name.takeIf { it.isNotBlank() } ?: "Unknown Caller"
        // A null address leaves the text null and a blank one gives an empty string. Either way
        // nothing shows.
        countryText.text = user.address?.let { if (it.isNotBlank()) it else "" }

        loadCallerImage(user, phoneNumber, callerImage, callerInitial)
    }

    /**
     * Applies the blue look used for unknown and non-spam callers. The text colour is parsed from
     * a fixed hex string on each call.
     */
    private fun applySafeTheme(headerLayout: LinearLayout, profileButton: Button) {
        headerLayout.setBackgroundResource(R.drawable.bg_header_blue)
        profileButton.setBackgroundResource(R.drawable.bg_light_blue_btn)
        profileButton.setTextColor(Color.parseColor("#1A73E8"))
    }

    /**
     * Applies the red counterpart, used only for callers flagged spam.
     */
    private fun applySpamTheme(headerLayout: LinearLayout, profileButton: Button) {
        headerLayout.setBackgroundResource(R.drawable.bg_header_red)
        profileButton.setBackgroundResource(R.drawable.bg_light_red_btn)
        profileButton.setTextColor(Color.parseColor("#D93025"))
    }

    /**
     * Accepts the full card's CardView, which is a FrameLayout subclass.
     */
    private fun applySafeAvatarTheme(avatarFrame: FrameLayout, callerInitial: ImageView) {
        avatarFrame.setBackgroundResource(R.drawable.bg_avatar_blue)
        callerInitial.setImageResource(R.drawable.person_outline_blue)
    }

    private fun applySpamAvatarTheme(avatarFrame: FrameLayout, callerInitial: ImageView) {
        avatarFrame.setBackgroundResource(R.drawable.bg_avatar_red)
        callerInitial.setImageResource(R.drawable.person_outline_red)
    }

    /**
     * Returns a relative time for the newest call-log entry whose number matches. It returns an
     * empty string when permission is missing, the log cannot be read or no entry matches. Rows
     * come newest first, so the loop stops at the first match, and rows without a number are
     * skipped. It runs on IO because it may walk the whole log.
     */
    private fun getFormattedLastCallTime(phoneNumber: String): String {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_CALL_LOG
            ) != PackageManager.PERMISSION_GRANTED
        ) return ""

        var lastCallTime: Long? = null
        try {
            contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls.DATE, CallLog.Calls.NUMBER),
                null, null,
                "${CallLog.Calls.DATE} DESC"
            )?.use { cursor ->
                val dateIdx = cursor.getColumnIndex(CallLog.Calls.DATE)
                val numIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER)

                // If either column is missing, the method returns an empty string straight away.
                if (dateIdx < 0 || numIdx < 0) return ""

                while (cursor.moveToNext()) {
                    val logNumber = cursor.getString(numIdx) ?: continue
                    if (numbersMatch(logNumber, phoneNumber)) {
                        lastCallTime = cursor.getLong(dateIdx)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying call log", e)
        }

        return lastCallTime?.let { formatTimeAgo(it) } ?: ""
    }

    /**
     * Compares the numbers after normalising both, so formatting and these prefixes do not affect
     * the match.
     */
    private fun numbersMatch(first: String, second: String): Boolean {
        return cleanPhoneNumber(first) == cleanPhoneNumber(second)
    }

    /**
     * Keeps digits only, strips a leading 0092, then a leading 92 when more than ten digits
     * remain, then one leading 0. For example, +92 300-1234567 becomes 923001234567, which has
     * twelve digits and loses its 92 to give 3001234567. 03001234567 loses its 0 and gives the
     * same value. A ten-digit 9212345678 keeps its 92.
     */
    private fun cleanPhoneNumber(phoneNumber: String): String {
        var cleaned = phoneNumber.replace("[^0-9]".toRegex(), "")
        if (cleaned.startsWith("0092")) cleaned = cleaned.removePrefix("0092")
        if (cleaned.startsWith("92") && cleaned.length > 10) cleaned = cleaned.removePrefix("92")
        if (cleaned.startsWith("0")) cleaned = cleaned.removePrefix("0")
        return cleaned
    }

    /**
     * Picks the largest fitting unit for the gap between now and the timestamp. For example, 90
     * minutes gives 1 hour ago, 36 hours gives Yesterday and 45 days gives 1 month ago, since a
     * month counts as 30 days and a year as 365. A future timestamp makes the gap negative and
     * yields Just now.
     */
    private fun formatTimeAgo(timestamp: Long): String {
        val diff = System.currentTimeMillis() - timestamp
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        val hours = TimeUnit.MILLISECONDS.toHours(diff)
        val days = TimeUnit.MILLISECONDS.toDays(diff)

        return when {
            minutes < 1 -> "Just now"
            minutes < 60 -> "$minutes min${if (minutes == 1L) "" else "s"} ago"
            hours < 24 -> "$hours hour${if (hours == 1L) "" else "s"} ago"
            days == 1L -> "Yesterday"
            days < 30 -> "$days days ago"
            days < 365 -> "${days / 30} month${if (days / 30 == 1L) "" else "s"} ago"
            else -> "${days / 365} year${if (days / 365 == 1L) "" else "s"} ago"
        }
    }


    /**
     * Replaces the banner in the full card: the old AdView is destroyed and the container emptied
     * before a new one is added. The width in dp is screen pixels divided by density; for example,
     * 1080 px at density 2.75 gives 392, which sizes an anchored adaptive banner. The container
     * stays hidden until a load succeeds, and it turns visible only if a full card still exists.
     */
    private fun loadBannerAd(view: View) {
        try {
            val container = view.findViewById<FrameLayout>(R.id.bannerAdContainer)
            bannerAdView?.destroy()
            bannerAdView = null
            container.removeAllViews()
            val adView = AdView(this)
            adView.adUnitId = BANNER_AD_UNIT_ID
            val density = resources.displayMetrics.density
            val adWidth = (container.resources.displayMetrics.widthPixels / density).toInt()
            adView.setAdSize(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            )
            container.addView(adView)
            bannerAdView = adView
            container.visibility = View.GONE
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if (overlayView != null) {
                        container.visibility = View.VISIBLE
                    }
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    container.visibility = View.GONE
                }
            }
            adView.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            Log.e(TAG, "Banner ad error", e)
        }
    }

    /**
     * Shows a native ad in the full card, preferring one AdManager already holds and then asking
     * it to preload the next. Otherwise it fetches one directly with video starting muted. The
     * fetched ad is kept only if the card it was requested for is still current, and is destroyed
     * otherwise. A failed fetch hides the native container.
     */
    private fun loadNativeAd(view: View) {
        try {
            val preloadedAd = AdManager.getNativeAd(NATIVE_AD_UNIT_ID)
            if (preloadedAd != null) {
                Log.d(TAG, "Displaying preloaded Native Ad from AdManager")
                renderNativeAd(view, preloadedAd)
                AdManager.preloadIfNeeded(this, NATIVE_AD_UNIT_ID)
                return
            }
            Log.d(TAG, "No preloaded Native Ad found. Fetching directly...")
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            val adLoader = AdLoader.Builder(this, NATIVE_AD_UNIT_ID)
                .forNativeAd { nativeAd ->
                    val currentView = overlayView
                    if (currentView == null || currentView != view) {
                        nativeAd.destroy()
                        return@forNativeAd
                    }
                    renderNativeAd(view, nativeAd)
                    AdManager.preloadIfNeeded(this, NATIVE_AD_UNIT_ID)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        view.findViewById<FrameLayout>(R.id.nativeAdContainer).visibility = View.GONE
                    }
                })
                .withNativeAdOptions(adOptions)
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            Log.e(TAG, "Native ad setup error", e)
        }
    }

    /**
     * Installs the ad only while parentView is still the current card, and destroys it otherwise.
     * The previous native ad is destroyed before the new one replaces it, so only one is held.
     * Each asset view is registered on the NativeAdView before setNativeAd, and assets the ad
     * lacks are hidden rather than left empty.
     */
    private fun renderNativeAd(parentView: View, nativeAd: NativeAd) {
        try {
            val currentView = overlayView
            if (currentView == null || currentView != parentView) {
                nativeAd.destroy()
                return
            }
            currentNativeAd?.destroy()
            currentNativeAd = nativeAd
            val nativeAdContainer = parentView.findViewById<FrameLayout>(R.id.nativeAdContainer)
            val adView = LayoutInflater.from(this).inflate(
                R.layout.native_ad_layout,
                nativeAdContainer,
                false
            ) as NativeAdView
            // Initialize MediaView
            val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
            adView.mediaView = mediaView
            if (nativeAd.mediaContent != null) {
                mediaView.setMediaContent(nativeAd.mediaContent!!)
                mediaView.visibility = View.VISIBLE
            } else {
                mediaView.visibility = View.GONE
            }
            // Safe text assignment
            val headline = adView.findViewById<TextView>(R.id.ad_headline)
            headline.text = nativeAd.headline ?: ""
            adView.headlineView = headline
            val body = adView.findViewById<TextView>(R.id.ad_body)
            if (!nativeAd.body.isNullOrBlank()) {
                body.text = nativeAd.body
                body.visibility = View.VISIBLE
            } else {
                body.visibility = View.GONE
            }
            adView.bodyView = body
            val icon = adView.findViewById<ImageView>(R.id.ad_icon)
            if (nativeAd.icon != null) {
                icon.setImageDrawable(nativeAd.icon?.drawable)
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
            adView.iconView = icon
            val cta = adView.findViewById<Button>(R.id.ad_call_to_action)
            if (!nativeAd.callToAction.isNullOrBlank()) {
                cta.text = nativeAd.callToAction
                cta.visibility = View.VISIBLE
            } else {
                cta.visibility = View.GONE
            }
            adView.callToActionView = cta
            val adChoices = adView.findViewById<AdChoicesView>(R.id.ad_choices)
            adView.adChoicesView = adChoices
            adView.setNativeAd(nativeAd)
            // The old ad view is removed only after the new one is fully bound, then the new one
            // is swapped in.
            nativeAdContainer.removeAllViews()
            nativeAdContainer.addView(adView)
            nativeAdContainer.visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.e(TAG, "Show native ad error", e)
        }
    }

    /**
     * Tries photo sources in order on IO: the contacts photo for the number, the user's local
     * image file, then the online image URL. The first bitmap that decodes is shown and the
     * fallback icon hidden. If every source is missing or fails, or any step throws, the fallback
     * icon is shown instead. Views are updated only on Main.
     */
    private fun loadCallerImage(
        user: User,
        phoneNumber: String,
        imageView: ImageView,
        fallbackView: ImageView
    ) {
        serviceScope.launch(Dispatchers.IO) {
            try {
                val contactPhoto = loadContactPhoto(phoneNumber)
                if (contactPhoto != null) {
                    withContext(Dispatchers.Main) {
                        imageView.setImageBitmap(contactPhoto)
                        imageView.visibility = View.VISIBLE
                        fallbackView.visibility = View.GONE
                    }
                    return@launch
                }
                // A blank path, a missing file or a file that fails to decode moves on to the
                // online URL.
                if (user.localimageurl.isNotBlank()) {
                    val file = File(user.localimageurl)
                    if (file.exists()) {
                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                        if (bitmap != null) {
                            withContext(Dispatchers.Main) {
                                imageView.setImageBitmap(bitmap)
                                imageView.visibility = View.VISIBLE
                                fallbackView.visibility = View.GONE
                            }
                            return@launch
                        }
                    }
                }
                if (user.onlineimageurl.isNotBlank()) {
                    val connection = URL(user.onlineimageurl).openConnection()
                    // Five-second connect and read timeouts bound how long a slow server can keep
                    // this coroutine waiting.
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.connect()
                    // use closes the stream after decoding whether or not decoding succeeds.
                    val bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                    if (bitmap != null) {
                        withContext(Dispatchers.Main) {
                            imageView.setImageBitmap(bitmap)
                            imageView.visibility = View.VISIBLE
                            fallbackView.visibility = View.GONE
                        }
                        return@launch
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Image loading failed", e)
            }
            withContext(Dispatchers.Main) {
                imageView.visibility = View.GONE
                fallbackView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Looks the number up through the contacts phone-lookup filter and decodes the photo of the
     * first matching contact. It returns null when contacts permission is missing, nothing
     * matches, the row has no photo URI, the stream cannot be opened or decoding fails. Errors are
     * logged and also give null.
     */
    private fun loadContactPhoto(phoneNumber: String): Bitmap? {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) return null
            val uri =
                Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
                )
            contentResolver.query(
                uri,
                arrayOf(
                    ContactsContract.PhoneLookup.CONTACT_ID,
                    ContactsContract.PhoneLookup.PHOTO_URI
                ),
                null,
                null,
                null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return null
                val photoIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI)
                if (photoIdx < 0) return null
                val photoUri = cursor.getString(photoIdx)
                if (photoUri.isNullOrBlank()) return null
                return contentResolver.openInputStream(Uri.parse(photoUri))?.use {
                    BitmapFactory.decodeStream(it)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Contact photo lookup failed", e)
        }
        return null
    }

    /**
     * Wires the full card's buttons. Actions that leave the card start an activity with
     * FLAG_ACTIVITY_NEW_TASK, which a service context needs to start activities, and then remove
     * the card.
     */
    private fun setupClickListeners(view: View, phoneNumber: String) {
        val closeBtn = view.findViewById<View>(R.id.closeBtn)
        val btnViewProfile = view.findViewById<View>(R.id.btnViewProfile)

        val callAction = view.findViewById<View>(R.id.callAction)
        val smsAction = view.findViewById<View>(R.id.smsAction)
        val blockAction = view.findViewById<View>(R.id.blockAction)
        val whatsappAction = view.findViewById<View>(R.id.whatsappAction)

        closeBtn.setOnClickListener { hideOverlay() }
        btnViewProfile.setOnClickListener {
            try {
                // The name is read from the card's text, so an unknown caller passes the fallback
                // label rather than a stored name.
                val nameTextView = view.findViewById<TextView>(R.id.callerName)
                val name = nameTextView.text.toString()

                val route = Routes.createContactCardRoute(name, phoneNumber)

                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("navigation_route", route)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                }

                startActivity(intent)
                hideOverlay()
            } catch (e: Exception) {
                Log.e(TAG, "Unable to open profile", e)
            }
        }
        callAction.setOnClickListener {
            try {
                // ACTION_CALL places the call directly and throws without CALL_PHONE, so the
                // permission is checked first and a toast shown if it is missing.
                val callPermission = ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.CALL_PHONE
                )
                if (callPermission != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Call permission is required", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val intent = Intent(Intent.ACTION_CALL).apply {
                    data = Uri.parse("tel:${Uri.encode(phoneNumber)}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                hideOverlay()
            } catch (e: Exception) {
                Log.e(TAG, "Direct call error", e)
                Toast.makeText(this, "Unable to make call", Toast.LENGTH_SHORT).show()
            }
        }
        smsAction.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("smsto:${Uri.encode(phoneNumber)}")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                hideOverlay()
            } catch (e: Exception) {
                Log.e(TAG, "SMS error", e)
            }
        }
        blockAction.setOnClickListener {
            Toast.makeText(
                this, "Block feature coming soon", Toast.LENGTH_SHORT).show()
        }
        whatsappAction.setOnClickListener {
            try {
                // Only digits are kept, with no further normalising; for example, +92 300-1234567
                // becomes 923001234567.
                val cleanNumber = phoneNumber.replace("[^0-9]".toRegex(), "")
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://wa.me/$cleanNumber")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                hideOverlay()
            } catch (e: Exception) {
                Toast.makeText(this, "WhatsApp is not available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Lets the user drag a window by shifting its layout params by the finger's travel since the
     * press. With centre gravity, x and y are offsets from the screen centre. For example, a press
     * at rawX 500 with params.x 0 followed by a move to rawX 620 sets params.x to 120. Raw screen
     * coordinates are used because the view moves under the finger.
     */
    private fun setupDraggable(dragView: View, params: WindowManager.LayoutParams) {
        var startX = 0
        var startY = 0
        var touchX = 0f
        var touchY = 0f
        dragView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x
                    startY = params.y
                    touchX = event.rawX
                    touchY = event.rawY
                    // The press is not consumed, so the view's own touch handling still runs for
                    // it.
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - touchX).toInt()
                    val dy = (event.rawY - touchY).toInt()
                    params.x = startX + dx
                    params.y = startY + dy
                    try {
                        windowManager.updateViewLayout(dragView, params)
                    } catch (e: Exception) {
                        Log.e(TAG, "Drag error", e)
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Stops the ad timer first, so no reload targets a removed card. It then detaches the full
     * card and destroys both ads. References are cleared even if removal throws, so pending
     * native-ad callbacks see a null card and destroy their result.
     */
    private fun hideOverlay() {
        adRefreshHandler.removeCallbacks(adRefreshRunnable)
        overlayView?.let {
            try {
                if (it.isAttachedToWindow) {
                    windowManager.removeView(it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Remove overlay error", e)
            }
        }
        overlayView = null
        bannerAdView?.destroy()
        bannerAdView = null
        currentNativeAd?.destroy()
        currentNativeAd = null
    }

    /**
     * Channels exist only from API 26. Creating one again with the same id does not add a second
     * channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "Caller ID Overlay", NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Caller identification overlay service"
                setShowBadge(false)
            }
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    /**
     * Builds the low-priority ongoing notification that keeps the service in the foreground, using
     * a platform drawable as its icon.
     */
    private fun createNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(
            android.R.drawable.ic_dialog_info)
            .setContentTitle("SmartCaller Active")
            .setContentText("Caller identification service is active")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true).build()
    }

    /**
     * Clears every pending message on the handler, removes both windows and their ads, then
     * cancels the scope so running lookups and image loads are cancelled.
     */
    override fun onDestroy() {
        adRefreshHandler.removeCallbacksAndMessages(null)
        hideOverlay()
        hideCompactOverlay()
        currentNativeAd?.destroy()
        currentNativeAd = null
        serviceScope.cancel()
        serviceJob.cancel()
        super.onDestroy()
    }

    /**
     * Returns null, so clients cannot bind and the service is reached only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
