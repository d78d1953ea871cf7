/*
 * Dialer screen: a number pad builds the typed number, which filters suggestions loaded on a
 * background thread, and the pad's call button or a row's call action places the call through
 * makeCall. All screen state lives in MutableState values remembered in DialerScreen and handed
 * down to Dialpad and the suggestion rows, so the pad and the rows write to the same text and
 * dialpad-visibility values. Permission flags start from a check made on first composition and are
 * then changed only by each launcher's result. A network callback keeps an online flag current for
 * as long as the screen stays composed.
 */
package com.zaltaren.callerid.screens.dialer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zaltaren.callerid.screens.updateOnlineStatus

/**
 * Keys in row-major order: Dialpad chunks this list by 3 into four rows of three. The second part
 * of each pair is drawn under the digit only when it is non-empty, and a tap inserts only the
 * first part.
 */
private val dialpadKeys = listOf(
    "1" to "", "2" to "ABC", "3" to "DEF",
    "4" to "GHI", "5" to "JKL", "6" to "MNO",
    "7" to "PQRS", "8" to "TUV", "9" to "WXYZ",
    "*" to "", "0" to "+", "#" to ""
)

/**
 * Every piece of state below is remembered once per entry into composition, so it survives
 * recomposition but starts over when the screen leaves and comes back.
 */
@Composable
fun DialerScreen(navController: NavController) {
    val context = LocalContext.current
    // Holds the text together with its selection, so digits can go in and come out at the cursor
    // rather than only at the end.
    val textFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    // The pad starts visible; hiding it gives its height to the weighted suggestion area.
    val showDialpad = remember { mutableStateOf(true) }
    val allSuggestions = remember { mutableStateOf<List<DialerSuggestion>>(emptyList()) }
    val isOnline = remember { mutableStateOf(false) }
    // The check runs only when the state is first remembered; after that only the launcher
    // callback changes it, so a permission granted elsewhere is not picked up while this state
    // lives.
    val hasCallPermission = remember {
        mutableStateOf(isGranted(context, Manifest.permission.CALL_PHONE))
    }
    val hasReadPermission = remember {
        mutableStateOf(isGranted(context, Manifest.permission.READ_CALL_LOG))
    }
    // The boolean result overwrites the matching flag, so a denial sets it back to false.
    val callPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> hasCallPermission.value = granted }
    val readPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> hasReadPermission.value = granted }

    // Keyed on Unit, so the manager is fetched and the callback registered once on entry; the
    // online flag is set right away, before any callback fires.
    DisposableEffect(Unit) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        updateOnlineStatus(connectivityManager, isOnline)
        val callback = NetworkStatusCallback(connectivityManager, isOnline)
        connectivityManager.registerDefaultNetworkCallback(callback)
        // This last expression is the effect's dispose result, which Compose runs with this
        // manager and callback when the screen leaves composition.
        NetworkCallbackDisposable(connectivityManager, callback)
    }

    // Reloaded when the call-log permission is granted, so call-log suggestions join the contacts.
    LaunchedEffect(hasReadPermission.value) {
        // A change of the key cancels a load still in progress and starts a new one on the IO
        // dispatcher; the loaded list reaches allSuggestions through the callback.
        withContext(Dispatchers.IO) {
            loadAllSuggestions(context, hasReadPermission.value) { allSuggestions.value = it }
        }
    }

    // Read on every recomposition, so each key press changes the filter key below.
    val query = textFieldValue.value.text
    // Filtering reruns only when the query or the loaded list changes, not on unrelated
    // recompositions.
    val suggestions = remember(query, allSuggestions.value) {
        allSuggestions.value.filter { matchesTypedNumber(it.number, query) }
    }
    // Created once, so the pointerInput keyed on Unit keeps the same handler across
    // recompositions.
    val tapToHide = remember { TapToHideDialpadHandler(showDialpad) }

    Scaffold(containerColor = Color.White) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Close pops the navigation back stack instead of going to a named route.
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = DialerScreenComposables.closeIcon
                )
                Text(
                    "Dialer",
                    color = Color(0xFF1A1A2E),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // The banner shows only while call-log access is missing; tapping it requests
            // READ_CALL_LOG, and a grant hides the banner and re-keys the load above.
            if (!hasReadPermission.value) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFFFFF4E5))
                        .clickable { readPermissionLauncher.launch(Manifest.permission.READ_CALL_LOG) }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DialerScreenComposables.permissionIcon()
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Allow call log access to see recent calls",
                        color = Color(0xFF1A1A2E),
                        fontSize = 13.sp
                    )
                }
            }

            // Taps on the suggestion area, outside any row, hide the dialpad.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .pointerInput(Unit, tapToHide)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // An empty filter result shows one empty-state item, which also covers the
                    // time before the first load finishes.
                    if (suggestions.isEmpty()) {
                        item(content = DialerScreenComposables.emptyState)
                    } else {
                        // One content object serves every row, finding its suggestion by index and
                        // getting the launcher and states it needs to fill the number or place a
                        // call.
                        val itemContent = SuggestionItemContent(
                            suggestions, context, callPermissionLauncher, isOnline,
                            textFieldValue, showDialpad, hasCallPermission
                        )
                        // Keys come from each suggestion's number, so a row keeps its identity
                        // while filtering shifts the indexes.
                        items(
                            count = suggestions.size,
                            key = IndexedItemKey({ _, item -> item.number }, suggestions),
                            contentType = IndexedContentType(suggestions)
                        ) { index -> itemContent(this, index) }
                    }
                }
                // The button appears only while the pad is hidden and brings it back; it floats
                // over the bottom-right corner of the list.
                if (!showDialpad.value) {
                    FloatingActionButton(
                        onClick = { showDialpad.value = true },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(16.dp),
                        shape = CircleShape,
                        containerColor = Color(0xFF4A6CF7),
                        content = DialerScreenComposables.showDialpadIcon
                    )
                }
            }

            // The pad sits below the weighted box, so showing it shrinks the list rather than
            // covering it.
            if (showDialpad.value) {
                Dialpad(
                    textFieldValue = textFieldValue,
                    onHide = { showDialpad.value = false },
                    onCall = {
                        if (query.isNotBlank()) {
                            // query is the text read during this composition; blank input makes
                            // the call button do nothing.
                            makeCall(context, callPermissionLauncher, hasCallPermission, query)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Number display, keys and the hide / call / delete row. Digits go in at the cursor and delete
 * removes the selection or the character before the cursor.
 */
@Composable
private fun Dialpad(
    textFieldValue: MutableState<TextFieldValue>,
    onHide: () -> Unit,
    onCall: () -> Unit
) {
    // The whole panel gets its own tap handler, separate from the one on the suggestion area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF5F6FA), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .pointerInput(Unit, DialpadComponentTapHandler)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // readOnly stops text edits from the keyboard, so text changes come only from the keys and
        // delete below, while onValueChange still stores cursor and selection moves.
        BasicTextField(
            value = textFieldValue.value,
            onValueChange = { textFieldValue.value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            singleLine = true,
            textStyle = TextStyle(
                color = Color(0xFF1A1A2E),
                fontSize = 30.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        )
        Spacer(Modifier.height(8.dp))
        // chunked(3) turns the twelve keys into four rows of three.
        dialpadKeys.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                row.forEach { (digit, letters) ->
                    Column(
                        modifier = Modifier
                            .size(72.dp)
                            .clip(CircleShape)
                            .clickable { textFieldValue.value = textFieldValue.value.insert(digit) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(digit, color = Color(0xFF1A1A2E), fontSize = 26.sp)
                        if (letters.isNotEmpty()) {
                            Text(letters, color = Color(0xFF8E8E93), fontSize = 10.sp)
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onHide, content = DialerScreenComposables.hideIcon)
            FloatingActionButton(
                onClick = onCall,
                shape = CircleShape,
                containerColor = Color(0xFF34C759)
            ) {
                Icon(Icons.Default.Call, "Dial", tint = Color.White)
            }
            // Delete removes the selection, or the character before the cursor when nothing is
            // selected.
            IconButton(
                onClick = { textFieldValue.value = textFieldValue.value.deleteBeforeCursor() },
                content = DialerScreenComposables.deleteIcon
            )
        }
    }
}

/**
 * Any result other than PERMISSION_GRANTED counts as not granted.
 */
private fun isGranted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * An empty entry matches everything; otherwise the typed text must appear in the number, comparing
 * digits only so that formatted numbers ("+1 (555) 010-2000") match what is typed.
 */
private fun matchesTypedNumber(number: String, typed: String): Boolean {
    // The raw substring check runs first, so typed "*" or "#" can still match a number containing
    // them. Example for the digit path: typed "555-0" becomes "5550", and "+1 (555) 010-2000"
    // becomes "15550102000", which contains it.
    if (typed.isEmpty() || number.contains(typed)) return true
    // Input that failed the raw check and has no digits at all matches nothing.
    val digits = typed.filter { it.isDigit() }
    return digits.isNotEmpty() && number.filter { it.isDigit() }.contains(digits)
}

/**
 * Replaces the range from selection.min to selection.max with the digit and puts the cursor just
 * after it; min and max also handle a reversed selection. Example: "123" with the cursor at 1 and
 * digit "9" gives "1923" with the cursor at 2.
 */
private fun TextFieldValue.insert(digit: String): TextFieldValue {
    val start = selection.min
    return TextFieldValue(text.replaceRange(start, selection.max, digit), TextRange(start + digit.length))
}

/**
 * Examples: "1234" with the cursor at 2 gives "134" with the cursor at 1; selection 1 to 3 gives
 * "14" with the cursor at 1; the cursor at 0 with no selection returns the value unchanged.
 */
private fun TextFieldValue.deleteBeforeCursor(): TextFieldValue {
    val start = selection.min
    val end = selection.max
    return when {
        start != end -> TextFieldValue(text.removeRange(start, end), TextRange(start))
        start == 0 -> this
        else -> TextFieldValue(text.removeRange(start - 1, start), TextRange(start - 1))
    }
}
