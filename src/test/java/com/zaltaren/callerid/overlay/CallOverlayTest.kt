/*
 * Exercises the caller overlay through the framework entry points: phone-state and outgoing-call
 * broadcasts go to the receivers, the service intent they start is taken from the shadow
 * application and handed to one CallerOverlayService controller, and overlay windows are read back
 * from ShadowWindowManagerImpl. CallerScreeningService is bound through its AIDL binder and sent a
 * ParcelableCall, the way telecom delivers calls to it. Private methods of the service that format
 * call times and search the call log are reached by reflection. await keeps running the main
 * looper while the service's coroutines do IO on other threads, and every test starts from an idle
 * phone with an empty list of started services.
 */
package com.zaltaren.callerid.overlay

import android.Manifest
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telecom.ParcelableCall
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.android.internal.telecom.ICallScreeningAdapter
import com.android.internal.telecom.ICallScreeningService
import com.zaltaren.callerid.MainActivity
import com.zaltaren.callerid.R
import com.zaltaren.callerid.api.LoginRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.sharedpref
import com.zaltaren.callerid.navigation.Routes
import com.zaltaren.callerid.stubs.DeviceStubs
import com.zaltaren.callerid.stubs.StubApiServer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The call overlay as Android drives it: phone-state broadcasts, screening, the overlay service. */
@RunWith(RobolectricTestRunner::class)
class CallOverlayTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Keeps one service instance across deliver calls, so later intents reach the same service as
     * on a device; tearDown destroys it.
     */
    private var controller: ServiceController<CallerOverlayService>? = null

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS)
        // From here on Settings.canDrawOverlays reports true under Robolectric.
        ShadowSettings.setCanDrawOverlays(true)
        DeviceStubs.install(app)
        StubApiServer.start()
        StubApiServer.reset()
        // The phone starts idle; CallReceiver keeps its call state across broadcasts.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        // Any service started by the idle broadcast is discarded, so the first nextStartedService
        // a test reads is one that test caused.
        shadowOf(app).clearStartedServices()
    }

    @After
    fun tearDown() {
        controller?.destroy()
    }

    /**
     * A new CallReceiver is built for each broadcast, so any state it keeps between broadcasts
     * cannot live in the instance; the number extra is null unless a number is passed.
     */
    private fun phoneState(state: String, number: String? = null) = CallReceiver().onReceive(app,
        Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))

    /** Hands the service intent the app started to the one overlay service, as Android does. */
    private fun deliver(): Intent {
        // Removes the oldest started-service intent from the shadow's queue, so each deliver
        // consumes exactly one start.
        val intent = shadowOf(app).nextStartedService
        assertEquals(CallerOverlayService::class.java.name, intent.component!!.className)
        // The first delivery builds and creates the service from this intent; later ones reuse it,
        // each time with flags 0 and start id 1.
        val c = controller ?: Robolectric.buildService(CallerOverlayService::class.java, intent).create().also { controller = it }
        c.withIntent(intent).startCommand(0, 1)
        return intent
    }

    /**
     * Creates the service without a start command so tests can call its methods directly; storing
     * the controller lets tearDown destroy it.
     */
    private fun createService() = Robolectric.buildService(CallerOverlayService::class.java).create().also { controller = it }.get()

    private fun signIn() = runBlocking {
        // Logs in to StubApiServer to get a real token, then stores it with the demo account
        // details through sharedpref.
        val token = RetrofitClient.api.login(LoginRequest("demo@example.com", "demo1234")).body()!!.token
        sharedpref("Demo User", "5550100100", "demo@example.com", "demo1234", true, token, app)
    }

    /**
     * Every view currently attached through WindowManager; an empty list means no overlay is
     * showing.
     */
    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    /**
     * singleOrNull gives null both when no window holds the id and when several do, so a
     * duplicated overlay also makes this null.
     */
    private fun overlay(id: Int) = windows().singleOrNull { it.findViewById<View>(id) != null }

    /** Lets the main looper run the service's coroutines while their IO work finishes. */
    private fun <T> await(what: String, value: () -> T?): T {
        // Each pass runs pending main-looper work, tests the value, then sleeps 20 ms so
        // background threads can progress; after 15 s check throws IllegalStateException naming
        // what was awaited.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * createdFromResId is the resource the background drawable was loaded from, which lets the
     * tests compare header colours by drawable id.
     */
    private fun View.backgroundRes(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

    @Test
    fun ringingLooksUpTheCallerThroughTheApiAndShowsTheCompactCard() {
        signIn()
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550100102")
        assertEquals("show_call", deliver().getStringExtra("action"))

        // The card may appear with "Unknown Caller" before the lookup returns, so the wait lasts
        // until a different name is drawn.
        val card = await("compact card") { overlay(R.id.compactHeader)?.takeIf { it.text(R.id.compactCallerName) != "Unknown Caller" } }
        assertEquals("Prize Hotline", card.text(R.id.compactCallerName))
        assertEquals("5550100102", card.text(R.id.compactNumber))
        // Prize Hotline is a spam number elsewhere in these tests; here its header uses the red
        // drawable.
        assertEquals(R.drawable.bg_header_red, card.backgroundRes(R.id.compactHeader))
        // The miss was looked up for the overlay and stored before the reread.
        assertEquals("overlay", runBlocking { AppDatabase.getDatabase(app).userDao().getUserByNumber("5550100102") }!!.from)

        card.findViewById<View>(R.id.compactCloseBtn).performClick()
        // Closing the compact card leaves no window at all.
        assertTrue(windows().isEmpty())
    }

    @Test
    fun offhookWithoutRingingShowsTheOutgoingNumber() {
        // The outgoing-call broadcast records the dialled number first; the offhook broadcast that
        // follows, with no ringing before it, starts the overlay with that number.
        OutgoingCallReceiver().onReceive(app, Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100199"))
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals("5550100199", deliver().getStringExtra("phone_number"))

        val card = await("compact card") { overlay(R.id.compactHeader) }
        assertEquals("Unknown Caller", card.text(R.id.compactCallerName))
        assertEquals("5550100199", card.text(R.id.compactNumber))
        // The test does not sign in, and the card keeps "Unknown Caller" on the blue header.
        assertEquals(R.drawable.bg_header_blue, card.backgroundRes(R.id.compactHeader))
    }

    @Test
    fun callEndShowsThePostCallCardOnceAndOpensTheProfile() {
        signIn()
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550100101")
        deliver()
        await("compact card") { overlay(R.id.compactCallerName)?.takeIf { it.text(R.id.compactCallerName) == "City Pharmacy" } }

        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        // Going idle after ringing sends hide_call: the compact card is removed and the post-call
        // card, found by headerLayout, takes its place.
        assertEquals("hide_call", deliver().getStringExtra("action"))
        assertNull(overlay(R.id.compactHeader))
        val card = overlay(R.id.headerLayout)!!
        assertEquals("City Pharmacy", card.text(R.id.callerName))
        assertEquals("5550100101", card.text(R.id.numberText))
        assertEquals("12 Main St, Springfield", card.text(R.id.countryText))
        assertEquals(R.drawable.bg_header_blue, card.backgroundRes(R.id.headerLayout))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.callerInitial).visibility)
        // The seeded call log has this number 25 hours ago.
        val lastCall = card.findViewById<TextView>(R.id.lastCallText)
        // The last-call line is filled in asynchronously; 25 hours ago lands in formatTimeAgo's
        // "Yesterday" range, which covers one day plus one second in formatTimeAgoRanges.
        await("last call") { lastCall.takeIf { it.text == "Last call: Yesterday" } }
        assertEquals(View.VISIBLE, lastCall.visibility)
        for (id in listOf(R.id.callAction, R.id.smsAction, R.id.whatsappAction, R.id.blockAction, R.id.nativeAdContainer))
            assertNotNull(card.findViewById<View>(id))
        // Exactly one view has been placed in the banner container.
        assertEquals(1, card.findViewById<android.view.ViewGroup>(R.id.bannerAdContainer).childCount)

        card.findViewById<View>(R.id.btnViewProfile).performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // The profile opens MainActivity on the contact-card route built from the caller's name
        // and number, and the card closes itself.
        assertEquals(Routes.createContactCardRoute("City Pharmacy", "5550100101"), open.getStringExtra("navigation_route"))
        assertTrue(windows().isEmpty())

        // The end of the call reported again does not bring the closed card back.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        // A repeated idle still reaches the service as a command, but no window comes back.
        deliver()
        assertTrue(windows().isEmpty())
    }

    @Test
    fun screeningLetsTheCallThroughAndStartsTheOverlay() {
        val screening = Robolectric.buildService(CallerScreeningService::class.java).create().get()
        // asInterface wraps the binder from onBind in the same AIDL interface telecom uses, so
        // screenCall goes through the service's real binding.
        val binder = ICallScreeningService.Stub.asInterface(screening.onBind(Intent(CallScreeningService.SERVICE_INTERFACE)))
        for ((direction, type) in listOf(Call.Details.DIRECTION_INCOMING to "incoming", Call.Details.DIRECTION_OUTGOING to "outgoing")) {
            // The app's answer comes first; for outgoing calls the framework then sends its own null.
            val responses = mutableListOf<CallScreeningService.ParcelableCallResponse?>()
            val adapter = object : ICallScreeningAdapter.Stub() {
                override fun onScreeningResponse(callId: String?, component: ComponentName?, r: CallScreeningService.ParcelableCallResponse?) { responses += r }
            }
            // Each direction gets its own call id; the handle is a tel: URI of the number.
            val call = ParcelableCall.ParcelableCallBuilder().setId("call-$type").setHandle(Uri.fromParts("tel", "5550100101", null))
                .setCallDirection(direction).setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).createParcelableCall()
            binder.screenCall(adapter, call)
            // Runs the main-looper work the screening service posted, so the response reaches the
            // adapter and the service start is recorded.
            shadowOf(Looper.getMainLooper()).idle()

            val r = responses.first()!!
            // The call is let through: the response sets none of the disallow, reject, silence or
            // skip-notification flags.
            assertFalse(r.shouldDisallowCall() || r.shouldRejectCall() || r.shouldSilenceCall() || r.shouldSkipNotification())
            val started = shadowOf(app).nextStartedService
            assertEquals(CallerOverlayService::class.java.name, started.component!!.className)
            assertEquals("show_call", started.getStringExtra("action"))
            assertEquals("5550100101", started.getStringExtra("phone_number"))
            // The started intent carries "incoming" or "outgoing" depending on the call's
            // direction.
            assertEquals(type, started.getStringExtra("call_type"))
        }
    }

    @Test
    fun staleLookupLeavesTheOverlayAlone() {
        val service = createService()
        // An id one below currentLookupId is out of date, and the test expects the result for that
        // id to show no window, while the current id shows the compact card.
        runBlocking { service.lookupCaller(service.currentLookupId - 1, "5550100103") }
        assertTrue(windows().isEmpty())
        runBlocking { service.lookupCaller(service.currentLookupId, "5550100103") }
        assertNotNull(overlay(R.id.compactHeader))
    }

    @Test
    fun lookupCancelledWhileWaitingOnIoShowsNothing() {
        val service = createService()
        runBlocking {
            // launch inside runBlocking shares its single thread, so yield lets the lookup start
            // and run until it first suspends before cancel is called.
            val lookup = launch { service.lookupCaller(service.currentLookupId, "5550100103") }
            // The lookup runs until it waits on IO; then its scope is cancelled, as at the service's end.
            yield()
            lookup.cancel()
        }
        // A lookup cancelled before its result arrives draws nothing.
        assertTrue(windows().isEmpty())
    }

    @Test
    fun lastCallSearchMatchesNumbersWrittenDifferently() {
        val now = System.currentTimeMillis()
        // Seeds two call-log rows: "+92 300 1234567" 120 minutes ago and "9212345678" 5 minutes
        // ago.
        for ((number, minutesAgo) in listOf("+92 300 1234567" to 120L, "9212345678" to 5L))
            app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, number)
                put(CallLog.Calls.DATE, now - minutesAgo * 60_000)
            })
        val service = createService()
        // Reflection reaches the private method; the name and parameter type must match exactly or
        // NoSuchMethodException is thrown.
        val lastCall = CallerOverlayService::class.java.getDeclaredMethod("getFormattedLastCallTime", String::class.java)
            .apply { isAccessible = true }
        fun lastCallOf(number: String) = lastCall.invoke(service, number)

        // "0300-1234567" and "00923001234567" both match the row stored as "+92 300 1234567", and
        // 120 minutes formats as "2 hours ago".
        assertEquals("2 hours ago", lastCallOf("0300-1234567"))
        assertEquals("2 hours ago", lastCallOf("00923001234567"))
        // A 10-digit number starting with 92 keeps its 92.
        assertEquals("5 mins ago", lastCallOf("921-234-5678"))
        // No row matches "12345678", so the result is an empty string.
        assertEquals("", lastCallOf("12345678"))
        // The newest of two calls counts (seeded 12 and 4400 minutes ago).
        assertEquals("12 mins ago", lastCallOf("5550100201"))
    }

    @Test
    fun formatTimeAgoRanges() {
        val service = createService()
        val format = CallerOverlayService::class.java.getDeclaredMethod("formatTimeAgo", Long::class.javaPrimitiveType)
            .apply { isAccessible = true }
        val minute = 60_000L
        // One day is 86,400,000 ms.
        val day = 24 * 60 * minute
        val cases = listOf(
            -minute to "Just now", 10_000L to "Just now", minute + 1000 to "1 min ago", 59 * minute + 1000 to "59 mins ago",
            60 * minute + 1000 to "1 hour ago", 23 * 60 * minute + 1000 to "23 hours ago", day + 1000 to "Yesterday",
            2 * day to "2 days ago", 29 * day to "29 days ago", 45 * day to "1 month ago", 364 * day to "12 months ago",
            400 * day to "1 year ago", 800 * day to "2 years ago"
        )
        for ((ago, expected) in cases)
            // The argument is a timestamp, now minus ago. Boundaries: a future time or 10 s gives
            // "Just now", 61 s gives "1 min ago", 45 days "1 month ago", 364 days "12 months ago",
            // 400 days "1 year ago"; the message names the offset when a case fails.
            assertEquals("$ago ms ago", expected, format.invoke(service, System.currentTimeMillis() - ago))
    }
}
