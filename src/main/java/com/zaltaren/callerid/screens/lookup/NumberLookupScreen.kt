/*
 * Number lookup screen: the typed number goes to lookUpNumber on an IO coroutine, together with
 * the repository, the loading, credits, recent-search and error states, and the navController, and
 * the screen redraws from whatever those states become. Credits start from the stored count and
 * can be topped up through a rewarded ad, whose reward starts a credit request on IO. Interstitial
 * and rewarded ads load once on entry, a network callback keeps an online flag that decides
 * whether the native ad card shows, and recent searches are listed below with a clear action. A
 * toast text drawn over the bottom of the screen shows short messages.
 */
package com.zaltaren.callerid.screens.lookup

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.zaltaren.callerid.navigation.BottomNavigation
import com.zaltaren.callerid.repository.ContactRepository
import com.zaltaren.callerid.screens.ads.AdIds
import com.zaltaren.callerid.screens.ads.AdManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zaltaren.callerid.screens.updateOnlineStatus

/** Accent of the lookup screen; the "Clear" label in ComposableSingletonsLookUpScreen uses it. */
internal val Primary = Color(0xFF4A6CF7)

/**
 * All state is remembered once per entry into composition and passed by reference into the lookup
 * and ad helpers, which write back to it from their coroutines.
 */
@Composable
fun NumberLookupScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One repository per entry into composition, built with this context.
    val repository = remember { ContactRepository(context) }

    val phoneNumber = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // Starts from the stored count, or 5 when nothing is stored; afterwards only the helpers given
    // this state change the label.
    val credits = remember { mutableIntStateOf(getCredits(context)) }
    // Loaded synchronously, on the main thread, during the first composition.
    val recentSearches = remember { mutableStateOf(loadRecentSearches(context)) }
    // Passed to lookUpNumber; nothing else in this screen reads it.
    val interstitialShown = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Non-null text is drawn as a toast over the list; null hides it.
    val toastMessage = remember { mutableStateOf<String?>(null) }
    // Starts false, so the native ad card stays hidden until the first status check.
    val isOnline = remember { mutableStateOf(false) }

    // Registers the callback once on entry and sets the online flag at once; the returned object
    // gets the manager and callback for disposal when the screen leaves composition.
    DisposableEffect(Unit) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        updateOnlineStatus(connectivityManager, isOnline)
        val callback = NetworkStatusCallback(connectivityManager, isOnline)
        connectivityManager.registerDefaultNetworkCallback(callback)
        UnregisterNetworkCallback(connectivityManager, callback)
    }

    // The first lookup shows an interstitial and the credits button a rewarded ad, so both are
    // loaded up front.
    LaunchedEffect(Unit) {
        AdManager.loadInterstitial(context, "ca-app-pub-0000000000000000/0000000000")
        AdManager.loadRewardedAd(context, AdIds.Rewarded.BONUS_CREDITS)
    }

    // Clears any old error and sets loading before the coroutine starts, so the button is disabled
    // right away and a second tap cannot start a parallel lookup; the trimmed number is read here
    // on the main thread.
    val onLookUp = {
        val number = phoneNumber.value.trim()
        errorMessage.value = null
        isLoading.value = true
        scope.launch(Dispatchers.IO) {
            // Any exception from the lookup is caught and shown as the lookup error, switching to
            // the main thread to update the state.
            try {
                lookUpNumber(
                    repository, number, context, isLoading, credits, recentSearches,
                    interstitialShown, navController, errorMessage
                )
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showLookupError(isLoading, errorMessage) }
            }
        }
        Unit
    }

    // Credits are claimed on the server only after the ad grants its reward.
    val onWatchAd = {
        val shown = AdManager.showRewardedAd(
            context,
            AdIds.Rewarded.BONUS_CREDITS,
            onUserEarnedReward = {
                scope.launch(Dispatchers.IO) {
                    // The reward callback starts an IO coroutine that is handed the same scope,
                    // toast state and credits state; when the ad cannot be shown, a retry toast
                    // appears instead.
                    requestRewardedAdCredits(context, scope, toastMessage, credits)
                }
            }
        )
        if (!shown) showToast(scope, toastMessage, "Ad is loading. Please try again.")
    }

    // The bottom bar is told which screen is current through the "NUMBERLOOKUP" key.
    Scaffold(
        containerColor = Color(0xFFF5F6FA),
        bottomBar = { BottomNavigation(navController, "NUMBERLOOKUP") }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Number Lookup",
                            modifier = Modifier.weight(1f),
                            color = Color(0xFF1A1A2E),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Reads intValue, so any write to credits redraws this label.
                        Text(
                            "Credits: ${credits.intValue}",
                            color = Primary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                item {
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Typing clears the error, so an old message does not stay beside new
                            // input.
                            OutlinedTextField(
                                value = phoneNumber.value,
                                onValueChange = {
                                    phoneNumber.value = it
                                    errorMessage.value = null
                                },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = ComposableSingletonsLookUpScreen.phoneNumberPlaceholder,
                                leadingIcon = { Icon(Icons.Default.Phone, null, tint = Primary) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                            )
                            errorMessage.value?.let {
                                Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp)
                            }
                            // Enabled only for non-blank input and while no lookup is running.
                            Button(
                                onClick = onLookUp,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = phoneNumber.value.isNotBlank() && !isLoading.value,
                                colors = ButtonDefaults.buttonColors(containerColor = Primary)
                            ) {
                                // While loading, a small spinner replaces the label inside the
                                // same button.
                                if (isLoading.value) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(20.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("Look Up")
                                }
                            }
                            OutlinedButton(onClick = onWatchAd, modifier = Modifier.fillMaxWidth()) {
                                Icon(Icons.Default.PlayCircle, null, tint = Primary)
                                Spacer(Modifier.width(8.dp))
                                Text("Watch ad for free credits", color = Primary)
                            }
                        }
                    }
                }
                // The native ad card joins the list only while the online flag is true.
                if (isOnline.value) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            content = ComposableSingletonsLookUpScreen.largeNativeAd
                        )
                    }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Recent Searches",
                            modifier = Modifier.weight(1f),
                            color = Color(0xFF1A1A2E),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Clear removes the stored searches first and then empties the in-memory
                        // list, so the header button and the rows disappear at once.
                        if (recentSearches.value.isNotEmpty()) {
                            TextButton(
                                onClick = {
                                    clearRecentSearches(context)
                                    recentSearches.value = emptyList()
                                },
                                content = ComposableSingletonsLookUpScreen.clearLabel
                            )
                        }
                    }
                }
                if (recentSearches.value.isEmpty()) {
                    item { Text("No recent searches", color = Color(0xFF8E8E93), fontSize = 14.sp) }
                }
                // Rows are keyed by number; a tap opens the contact card for that search's name
                // and number.
                items(recentSearches.value, key = { it.number }) { search ->
                    RecentSearchRow(search) { navigateToCard(navController, search.name, search.number) }
                }
            }

            // Drawn after the list in the same Box, so the toast sits on top of it at the bottom
            // centre.
            toastMessage.value?.let {
                Text(
                    it,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp)
                        .background(Color(0xE6323232), RoundedCornerShape(8.dp))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * One recent search: name (or the number when no name is known), number and a spam/safe badge.
 */
@Composable
private fun RecentSearchRow(search: RecentSearchItem, onClick: () -> Unit) {
    // Only the exact status "spam" counts as spam; any other value, including an empty one, shows
    // the Safe badge.
    val isSpam = search.status == "spam"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A blank name falls back to the number, so such a row shows the number on both lines.
            Text(
                search.name.ifBlank { search.number },
                color = Color(0xFF1A1A2E),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Text(search.number, color = Color(0xFF8E8E93), fontSize = 13.sp)
        }
        Text(
            if (isSpam) "Spam" else "Safe",
            modifier = Modifier
                .background(
                    if (isSpam) Color(0xFFFFE5E5) else Color(0xFFE3F8E9),
                    RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            color = if (isSpam) Color(0xFFD32F2F) else Color(0xFF2E7D32),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
