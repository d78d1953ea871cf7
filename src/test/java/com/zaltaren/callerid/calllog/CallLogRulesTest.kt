/*
 * Tests the call log screen's functions and actions directly, without composing the screen. It
 * covers groupCallLogs and filterCallLogs on hand-built EnrichedCallLog lists, CallLogReader
 * against the shadow content resolver and subscription manager, toggleSelection and
 * deleteSelectedCallLogsAction on MutableState holders, and the two reward functions fed with
 * built Retrofit responses. Toasts and SharedPreferences are read back to see each branch's
 * effect. The Main dispatcher is replaced by an unconfined test dispatcher only around the
 * coroutine test and restored in finally.
 */
package com.zaltaren.callerid.calllog

import android.content.ContentValues
import android.content.Context
import android.provider.CallLog
import android.telephony.SubscriptionManager
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.api.AdsRewardResponse
import com.zaltaren.callerid.screens.calllogscreens.CallLogReader
import com.zaltaren.callerid.screens.calllogscreens.EnrichedCallLog
import com.zaltaren.callerid.screens.calllogscreens.deleteSelectedCallLogsAction
import com.zaltaren.callerid.screens.calllogscreens.filterCallLogs
import com.zaltaren.callerid.screens.calllogscreens.groupCallLogs
import com.zaltaren.callerid.screens.calllogscreens.handleRewardResponse
import com.zaltaren.callerid.screens.calllogscreens.requestRewardedAdCredits
import com.zaltaren.callerid.screens.calllogscreens.toggleSelection
import com.zaltaren.callerid.stubs.DeviceStubs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/** The rules the call log screen rests on: grouping, filtering, selection, deletion counts, rewards. */
@RunWith(RobolectricTestRunner::class)
class CallLogRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The number fills both of the first two fields, and time is the last argument; the lists
     * below are written newest first.
     */
    private fun call(number: String, type: Int, time: Long) = EnrichedCallLog(number, number, type, time)

    @Test
    fun consecutiveCallsOfANumberGroupAndFilterKeepsOneType() {
        val logs = listOf(
            call("1", CallLog.Calls.INCOMING_TYPE, 50), call("1", CallLog.Calls.MISSED_TYPE, 40),
            call("2", CallLog.Calls.OUTGOING_TYPE, 30), call("1", CallLog.Calls.MISSED_TYPE, 20)
        )
        // Grouping joins only neighbouring calls with the same number: 50 and 40 share number 1,
        // 30 breaks the run, so 20 starts a group of its own.
        assertEquals(listOf(listOf(50L, 40L), listOf(30L), listOf(20L)), groupCallLogs(logs).map { g -> g.map { it.callTime } })
        val missed = filterCallLogs(logs, CallLog.Calls.MISSED_TYPE)
        assertEquals(listOf(40L, 20L), missed.map { it.callTime })
        // Without the number 2 between them, the two missed calls form one group.
        assertEquals(1, groupCallLogs(missed).size)
        // A null type returns the input list unchanged.
        assertEquals(logs, filterCallLogs(logs, null))
    }

    @Test
    fun readerTakesEachCallsSimSlotFromItsSubscriptionAndLogsNoCallDetails() {
        DeviceStubs.install(context)
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo()
        )
        val now = System.currentTimeMillis()
        // The newest call went out on the second SIM.
        for ((account, age) in listOf("7" to 0L, "3" to 1000L))
            context.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
                put(CallLog.Calls.NUMBER, "5550100301")
                put(CallLog.Calls.DATE, now - age)
                put(CallLog.Calls.PHONE_ACCOUNT_ID, account)
            })
        // The log is cleared so the check below sees only the reader's output, which must contain
        // neither the number nor a contact name.
        ShadowLog.clear()
        assertEquals(listOf(2, 1), CallLogReader.getCallLogs(context).take(2).map { it.simSlot })
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("5550100301") || it.msg.contains("Alice Moss") })
    }

    @Test
    fun toggleSelectionAddsThenRemovesANumber() {
        val selected = mutableStateOf(setOf("1"))
        selected.toggleSelection("2")
        assertEquals(setOf("1", "2"), selected.value)
        selected.toggleSelection("1")
        assertEquals(setOf("2"), selected.value)
    }

    @Test
    fun deletionKeepsTheListWhenNothingWasDeleted() {
        val logs = mutableStateOf(listOf(call("1", 1, 2), call("2", 1, 1)))
        val selected = mutableStateOf(setOf("1"))

        // The IntRef holds the count of deleted rows. Left at zero, the action keeps both the list
        // and the selection and only shows the nothing-found toast.
        deleteSelectedCallLogsAction(Ref.IntRef(), context, logs, setOf("1"), selected)
        assertEquals("No call logs found to delete", ShadowToast.getTextOfLatestToast())
        assertEquals(2, logs.value.size)
        assertEquals(setOf("1"), selected.value)

        // A count of 3 goes into the toast as it is, while the list drops the rows with selected
        // numbers and the selection empties.
        deleteSelectedCallLogsAction(Ref.IntRef().apply { element = 3 }, context, logs, setOf("1"), selected)
        assertEquals("3 call log(s) deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("2"), logs.value.map { it.number })
        assertEquals(emptySet<String>(), selected.value)
    }

    @Test
    fun rewardResponseBranches() {
        // Unconfined runs any launched work at once, so its effects are visible right after each
        // call.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val credits = mutableIntStateOf(5)
        val toast = mutableStateOf("")
        val storedCredits = { context.getSharedPreferences("user_credits_prefs", Context.MODE_PRIVATE).getInt("credits_count", -1) }

        handleRewardResponse(Response.success(AdsRewardResponse(false, 0, 0)), context, credits, scope, toast)
        // A successful response whose flag is false leaves the credits at 5.
        assertEquals("Unable to add credits." to 5, toast.value to credits.intValue)

        // An HTTP 401 gives its own message and writes nothing; -1 is the default returned when
        // the key is absent.
        handleRewardResponse(Response.error(401, "{}".toResponseBody()), context, credits, scope, toast)
        assertEquals("Server could not verify the reward." to 5, toast.value to credits.intValue)
        assertEquals(-1, storedCredits())

        // On success the credits are replaced by the response's total of 12 rather than increased
        // from 5, and the toast shows the 7 that were added.
        handleRewardResponse(Response.success(AdsRewardResponse(true, 12, 7)), context, credits, scope, toast)
        assertEquals("+7 credits added" to 12, toast.value to credits.intValue)
        assertEquals(12, storedCredits())
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun rewardWithoutTokenAsksToLogInAgain() {
        // Main is swapped for an inline test dispatcher so that any work posted to it runs during
        // the call; resetMain in finally keeps other tests off it.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val toast = mutableStateOf("")
            val credits = mutableIntStateOf(5)
            // No token has been stored in this test, so the function ends with the log-in message
            // and the credits stay at 5.
            runBlocking { requestRewardedAdCredits(context, CoroutineScope(Dispatchers.Unconfined), toast, credits) }
            assertEquals("Please log in again.", toast.value)
            assertEquals(5, credits.intValue)
        } finally {
            Dispatchers.resetMain()
        }
    }
}
