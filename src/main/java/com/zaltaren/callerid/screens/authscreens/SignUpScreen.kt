/*
 * Builds the account sign-up form as Compose UI and hands a validated form to performSignUp.
 * SignUpScreen keeps every field in a remembered MutableState that InputField only displays and
 * edits back through its callback. Pressing the button checks the fields in a fixed order, then
 * launches a coroutine that receives the state holders themselves, so that call can write the
 * error text and the loading flag shown here. InputField draws one styled text field that tracks
 * its own focus highlight. saveCredits stores a single integer in SharedPreferences, replacing any
 * earlier value.
 */
package com.zaltaren.callerid.screens.authscreens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SignUpScreen(navController: NavHostController) {
    // Each field is remembered per composition, so typed text survives recomposition but starts
    // empty again whenever the screen leaves the composition and comes back.
    val name            = remember { mutableStateOf("") }
    val email           = remember { mutableStateOf("") }
    val phone           = remember { mutableStateOf("") }
    val password        = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // The box starts ticked, so the terms check in the button handler fails only after the user
    // unticks it.
    val agreeTerms      = remember { mutableStateOf(true) }
    val isLoading       = remember { mutableStateOf(false) }
    // Null means no error row. The button handler sets it to the first failing check's message and
    // clears it back to null once every check passes.
    val errorMsg        = remember { mutableStateOf<String?>(null) }
    val coroutineScope  = rememberCoroutineScope()
    // Read here during composition because composition locals cannot be read inside the onClick
    // lambda. The captured Context is then passed on to performSignUp.
    val context         = LocalContext.current

    // Padding comes before verticalScroll, so the padded margin stays fixed and only the content
    // inside it scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(androidx.compose.ui.graphics.Color.White)
            .padding(start = 28.dp, top = 32.dp, end = 28.dp, bottom = 40.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A round badge above the title. It is clipped to a circle before the blue fill so the
            // fill takes the circle's shape.
            Box(
                modifier = Modifier.size(64.dp)
                    .clip(CircleShape)
                    .background(androidx.compose.ui.graphics.Color(0xFF007AFF))
                    .shadow(8.dp, CircleShape, clip = false),
                contentAlignment = Alignment.Center
            ) {
                // "User Plus" is the accessibility description. The small label icons further down
                // pass null because the text next to them already names the field.
                Icon(Icons.Filled.PersonAdd, "User Plus", Modifier.size(28.dp), androidx.compose.ui.graphics.Color.White)
            }

            Spacer(Modifier.height(14.dp))

            Text(
                text = "Create Account",
                color = androidx.compose.ui.graphics.Color(0xFF1C1C1E),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp
            )
            Text(
                text = "Join us — it takes just a minute",
                modifier = Modifier.padding(top = 6.dp),
                color = androidx.compose.ui.graphics.Color(0xFF6C6C70),
                fontSize = 15.sp
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // Every field block follows the same pattern of an icon-and-label row above an
            // InputField. The field shows name.value and writes each edit straight back into the
            // state.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Person, null, Modifier.size(14.dp), androidx.compose.ui.graphics.Color(0xFF007AFF))
                    Text("Full Name", color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                InputField(value = name.value, onValueChange = { name.value = it }, placeholder = "John Doe", leadingIcon = Icons.Filled.Person, modifier = Modifier.fillMaxWidth())
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Email, null, Modifier.size(14.dp), androidx.compose.ui.graphics.Color(0xFF007AFF))
                    Text("Email", color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                InputField(value = email.value, onValueChange = { email.value = it }, placeholder = "you@example.com", leadingIcon = Icons.Filled.Email, modifier = Modifier.fillMaxWidth())
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Phone, null, Modifier.size(14.dp), androidx.compose.ui.graphics.Color(0xFF007AFF))
                    Text("Phone", color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                // The button handler runs no check on this field, so whatever is typed, even
                // nothing, is passed to performSignUp unchanged.
                InputField(value = phone.value, onValueChange = { phone.value = it }, placeholder = "+92 300 1234567", leadingIcon = Icons.Filled.Phone, modifier = Modifier.fillMaxWidth())
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Lock, null, Modifier.size(14.dp), androidx.compose.ui.graphics.Color(0xFF007AFF))
                    Text("Password", color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                // One flag drives two things. It picks which eye icon is drawn and, through
                // isPasswordVisible, turns the masking on or off. Tapping the icon flips the flag,
                // which recomposes both.
                InputField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    placeholder = "••••••••",
                    leadingIcon = Icons.Filled.Lock,
                    trailingIcon = if (passwordVisible.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    onTrailingIconClick = { passwordVisible.value = !passwordVisible.value },
                    isPassword = true,
                    isPasswordVisible = passwordVisible.value,
                    modifier = Modifier.fillMaxWidth()
                )
                // This hint repeats the length rule in the button handler, which rejects anything
                // shorter than 8. A 7-character password fails and an 8-character one passes, so
                // the text and the check must change together.
                Text(
                    text = "Must be at least 8 characters",
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                    color = androidx.compose.ui.graphics.Color(0xFF8E8E93),
                    fontSize = 12.sp
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.CheckCircle, null, Modifier.size(14.dp), androidx.compose.ui.graphics.Color(0xFF007AFF))
                    Text("Confirm Password", color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                // Masking is fixed on here and there is no trailing icon, so the eye toggle
                // reveals only the first password field, never this one.
                InputField(value = confirmPassword.value, onValueChange = { confirmPassword.value = it }, placeholder = "••••••••", leadingIcon = Icons.Filled.CheckCircle, isPassword = true, isPasswordVisible = false, modifier = Modifier.fillMaxWidth())
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 4.dp, end = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Checkbox(
                    checked = agreeTerms.value,
                    onCheckedChange = { agreeTerms.value = it },
                    modifier = Modifier.size(20.dp).padding(top = 2.dp),
                    colors = CheckboxDefaults.colors(checkedColor = androidx.compose.ui.graphics.Color(0xFF007AFF))
                )
                Text(
                    text = "I agree to the Terms of Service and Privacy Policy",
                    color = androidx.compose.ui.graphics.Color(0xFF3A3A3C),
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp
                )
            }

            // The message appears inside the spaced column just above the button and is removed as
            // soon as errorMsg returns to null.
            errorMsg.value?.let { msg ->
                Text(msg, modifier = Modifier.padding(horizontal = 4.dp), color = androidx.compose.ui.graphics.Color(0xFFD32F2F), fontSize = 13.sp)
            }

            // The checks run in order and stop at the first failure, so only one message shows at
            // a time. For example, a filled name, an empty email and a 5-character password
            // produce only the email message. isBlank treats whitespace-only text as empty, but
            // the password rule counts characters only, so eight spaces pass. The two passwords
            // must match exactly, case included. Because enabled follows isLoading, a second tap
            // cannot start another launch while one is pending.
            Button(
                onClick = {
                    if (name.value.isBlank())              { errorMsg.value = "Please enter your name."; return@Button }
                    if (email.value.isBlank())             { errorMsg.value = "Please enter your email."; return@Button }
                    if (password.value.length < 8)         { errorMsg.value = "Password must be at least 8 characters."; return@Button }
                    if (password.value != confirmPassword.value) { errorMsg.value = "Passwords do not match."; return@Button }
                    if (!agreeTerms.value)                 { errorMsg.value = "Please accept the Terms of Service."; return@Button }

                    errorMsg.value  = null
                    isLoading.value = true

                    // Main: the result navigates, whichever thread the server call resumes on.
                    coroutineScope.launch(Dispatchers.Main) {
                        // It receives the state holders rather than their values, so it can write
                        // errorMsg and isLoading. isLoading was set true just before this launch,
                        // and nothing in this screen sets it back. The button therefore stays
                        // disabled until performSignUp clears it.
                        performSignUp(
                            context         = context,
                            navController   = navController,
                            fullName        = name,
                            phone           = phone,
                            email           = email,
                            password        = password,
                            errorMessage    = errorMsg,
                            isLoading       = isLoading
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .height(56.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(40.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = androidx.compose.ui.graphics.Color(0xFF007AFF),
                    contentColor   = androidx.compose.ui.graphics.Color.White
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 6.dp, pressedElevation = 8.dp)
            ) {
                // While loading, the spinner replaces the label. Because the button is also
                // disabled then, the spinner keeps the button's colours, not its active look.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = androidx.compose.ui.graphics.Color.White, strokeWidth = 2.dp)
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(18.dp))
                        Text("Sign Up", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 22.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text("Already have an account? ", color = androidx.compose.ui.graphics.Color(0xFF6C6C70), fontSize = 15.sp)
            // Remembered so the same source survives recomposition. With indication set to null,
            // tapping the link shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Text(
                text = "Sign In",
                modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) {
                    // Pops this screen instead of navigating to a route, so the user returns to
                    // whatever destination sits below it and no second copy of a sign-in screen is
                    // pushed.
                    navController.popBackStack()
                },
                color = androidx.compose.ui.graphics.Color(0xFF007AFF),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

// ── Shared text field with focus highlight + shadow ───────────────────────────
@Composable
fun InputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: androidx.compose.ui.graphics.vector.ImageVector,
    trailingIcon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    onTrailingIconClick: (() -> Unit)? = null,
    isPassword: Boolean = false,
    isPasswordVisible: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Each InputField keeps its own flag, so only the focused field is highlighted. The other
    // fields stay grey.
    var isFocused by remember { mutableStateOf(false) }
    // Unfocused fields get a light grey fill and turn white while focused. The border colour and
    // shadow elevation below follow the same flag.
    val bgColor = if (isFocused) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(0xFFF4F5F8)
    // Border is only visible while focused
    val strokeColor = if (isFocused) androidx.compose.ui.graphics.Color(0xFF007AFF) else androidx.compose.ui.graphics.Color.Transparent

    // The caller's modifier comes first so its width applies to the whole box. onFocusChanged sits
    // ahead of the background, border and shadow, and the flag it sets chooses their values on the
    // next recomposition. The border stays 2dp wide at all times and only its colour switches to
    // transparent.
    Box(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .background(bgColor, RoundedCornerShape(16.dp))
            .border(width = 2.dp, color = strokeColor, shape = RoundedCornerShape(16.dp))
            .shadow(elevation = if (isFocused) 4.dp else 0.dp, shape = RoundedCornerShape(16.dp), clip = false)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The text field takes weight 1f, so it fills whatever width the leading and trailing
        // icons leave and the trailing icon stays pinned to the end.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(leadingIcon, null, Modifier.size(16.dp), androidx.compose.ui.graphics.Color(0xFF8E8E93))
            // singleLine stops Enter from adding line breaks. Password fields request the password
            // keyboard type and are masked unless isPasswordVisible is true.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f).padding(vertical = 14.dp),
                textStyle = TextStyle(color = androidx.compose.ui.graphics.Color(0xFF1C1C1E), fontSize = 16.sp, fontWeight = FontWeight.Normal),
                cursorBrush = SolidColor(androidx.compose.ui.graphics.Color(0xFF007AFF)),
                keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
                singleLine = true,
                visualTransformation = if (isPassword && !isPasswordVisible) PasswordVisualTransformation() else VisualTransformation.None,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder is drawn under the real text field in the same box, only
                        // while value is empty. It disappears on the first typed character and
                        // comes back if the field is cleared.
                        if (value.isEmpty()) {
                            Text(placeholder, color = androidx.compose.ui.graphics.Color(0xFF8E8E93), fontSize = 16.sp)
                        }
                        innerTextField()
                    }
                }
            )
            // The icon appears only when one is passed in. A null onTrailingIconClick makes taps
            // do nothing rather than fail.
            trailingIcon?.let {
                val iconInteraction = remember { MutableInteractionSource() }
                Icon(it, null,
                    Modifier.size(16.dp).clickable(interactionSource = iconInteraction, indication = null) { onTrailingIconClick?.invoke() },
                    androidx.compose.ui.graphics.Color(0xFF8E8E93)
                )
            }
        }
    }
}

// ── Credits helpers ──────────────────────────────────────────────────────────
private const val PREFS_CREDITS      = "user_credits_prefs"
/**
 * The count is stored under this key in the file named by PREFS_CREDITS, and saveCredits reads and
 * writes nothing else.
 */
private const val KEY_CREDITS_COUNT  = "credits_count"

/**
 * putInt replaces the stored number rather than adding to it, so saving 5 and then 3 leaves 3.
 * apply() queues the disk write without blocking, and the new value is visible to readers of the
 * same preferences straight away.
 */
fun saveCredits(context: Context, credits: Int) {
    context.getSharedPreferences(PREFS_CREDITS, Context.MODE_PRIVATE)
        .edit().putInt(KEY_CREDITS_COUNT, credits).apply()
}
