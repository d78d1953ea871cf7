/*
 * Builds the sign-in form in Compose. SignInScreen holds the email, password, password-visibility
 * and remember-me state, and it renders two CustomInputField instances bound to that state, along
 * with text links that navigate by route string. Input flows one way: each field shows the string
 * it is given and reports edits through onValueChange, which writes back into the screen's state
 * and triggers recomposition. Tapping the button launches performSignIn on the screen's coroutine
 * scope, passing the context, the nav controller and the two state holders. SignInButtonLabel
 * supplies the button's content, and CustomInputField tracks its own focus to restyle itself.
 */
package com.zaltaren.callerid.screens.authscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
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

/**
 * Entry composable for the sign-in form; it needs a NavHostController that knows the SIGNIN,
 * FORGOTPASSWORD and SIGNUP routes used below.
 */
@Composable
fun SignInScreen(navController : NavHostController){
    // Form state is held with remember, so it survives recomposition but starts again from these
    // initial values whenever the screen re-enters composition; email and password start empty.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // A single flag drives both the trailing icon and whether the password is masked, so the two
    // always agree.
    val passwordVisible = remember { mutableStateOf(false) }
    // Remember me starts checked.
    val rememberMe = remember { mutableStateOf(true) }
    // Coroutines launched from this scope are cancelled when SignInScreen leaves composition, so a
    // sign-in still running when the screen is removed is cancelled with it.
    val scope = rememberCoroutineScope()
    // Read during composition and captured by the button's click lambda so performSignIn receives
    // it.
    val context = LocalContext.current

    Scaffold(
        containerColor = Color(0xFFF8F9FC) // Light background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp, vertical = 32.dp)
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header Section (icon, title, subtitle)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Circular badge: the 64dp box is clipped to a circle and filled before the login
                // icon is centred inside it.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF007AFF))
                        .shadow(8.dp, CircleShape, clip = false),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Login,
                        contentDescription = "Sign In",
                        modifier = Modifier.size(28.dp),
                        tint = Color.White
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = "Welcome Back",
                    color = Color(0xFF1C1C1E),
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.5).sp
                )
                Text(
                    text = "Sign in to your account",
                    color = Color(0xFF6C6C70),
                    fontWeight = FontWeight.Normal,
                    fontSize = 15.sp,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }

            // Form Fields
            Column(
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Email Field
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Label row above the input. The icon has a null contentDescription, so it is
                    // decorative and only the Email text is announced.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Email,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color(0xFF007AFF)
                        )
                        Text(
                            text = "Email",
                            color = Color(0xFF1C1C1E),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.2.sp
                        )
                    }
                    // The field keeps no text of its own: it displays email.value, and each
                    // keystroke replaces that value through onValueChange, so the shown text is
                    // always what the state holds.
                    CustomInputField(
                        modifier = Modifier.fillMaxWidth(),
                        value = email.value,
                        onValueChange = { email.value = it },
                        placeholder = "you@example.com",
                        leadingIcon = Icons.Filled.Email
                    )
                }
                // Password Field
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color(0xFF007AFF)
                        )
                        Text(
                            text = "Password",
                            color = Color(0xFF1C1C1E),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.2.sp
                        )
                    }
                    // Worked case: with passwordVisible false the field shows VisibilityOff and
                    // masks the text. Tapping the icon sets it to true, which switches to the
                    // Visibility icon and plain text on the next recomposition. The dotted
                    // placeholder is literal text, shown only while the value is empty.
                    CustomInputField(
                        modifier = Modifier.fillMaxWidth(),
                        value = password.value,
                        onValueChange = { password.value = it },
                        placeholder = "••••••••",
                        leadingIcon = Icons.Filled.Lock,
                        trailingIcon = if (passwordVisible.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        onTrailingIconClick = { passwordVisible.value = !passwordVisible.value },
                        isPassword = true,
                        isPasswordVisible = passwordVisible.value
                    )
                }
                // Remember Me & Forgot Password
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, top = 2.dp, end = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checked state changes only through onCheckedChange writing
                        // rememberMe. The "Remember me" text beside it has no click handler, so
                        // tapping the label does not toggle it.
                        Checkbox(
                            checked = rememberMe.value,
                            onCheckedChange = { rememberMe.value = it },
                            modifier = Modifier.size(18.dp),
                            colors = CheckboxDefaults.colors(
                                checkedColor = Color(0xFF007AFF)
                            )
                        )
                        Text(
                            text = "Remember me",
                            color = Color(0xFF3A3A3C),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    // Remembered per call site. Passing it with indication = null makes the link
                    // clickable without a ripple.
                    val interactionSource = remember { MutableInteractionSource() }
                    Text(
                        text = "Forgot password?",
                        color = Color(0xFF007AFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // popUpTo with inclusive = true removes SIGNIN itself from the back
                            // stack, so pressing back on the forgot-password screen does not
                            // return here. If SIGNIN is not on the stack, nothing is popped.
                            navController.navigate("FORGOTPASSWORD"){
                                popUpTo("SIGNIN"){ inclusive = true}
                            }
                        }
                    )
                }
                // Sign In Button
                Button(
                    onClick = {
                        // Main: the result navigates and shows toasts, whichever thread the
                        // server call resumes on.
                        scope.launch(Dispatchers.Main) {
                            // The state holders themselves are passed, not their strings, so
                            // performSignIn reads whatever the fields hold when the coroutine runs.
                            // Each tap launches a separate coroutine in the screen's scope.
                            performSignIn(context, navController, email,password)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(40.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF007AFF),
                        contentColor = Color.White
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 6.dp,
                        pressedElevation = 8.dp
                    )
                ) {
                   SignInButtonLabel()
                }
                // Sign up prompt
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 22.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Don't have an account? ",
                        color = Color(0xFF6C6C70),
                        fontSize = 15.sp
                    )
                    // This is a separate source from the one declared in the forgot-password Row,
                    // with the same no-ripple click setup.
                    val interactionSource = remember { MutableInteractionSource() }
                    // Unlike the forgot-password link, this navigation pops nothing, so pressing
                    // back from SIGNUP returns to the sign-in screen.
                    Text(
                        text = "Sign Up",
                        color = Color(0xFF007AFF),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { navController.navigate("SIGNUP")  }
                    )
                }
            }
        }
    }
}

/**
 * The icon and text set no colour of their own, so they take the content colour that the enclosing
 * Button provides, which is white on the sign-in button.
 */
@Composable
fun SignInButtonLabel() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.AutoMirrored.Filled.Login, null, Modifier.size(18.dp))
        Text("Sign In", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Custom input field (no error logic)
@Composable
fun CustomInputField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: androidx.compose.ui.graphics.vector.ImageVector,
    trailingIcon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    onTrailingIconClick: (() -> Unit)? = null,
    isPassword: Boolean = false,
    isPasswordVisible: Boolean = false
) {
    // Each field instance has its own flag. onFocusChanged below updates it, and the background,
    // border and shadow read it. A focused field turns white with a 2dp blue border and a 4dp
    // shadow; an unfocused one is grey with a transparent border and no shadow.
    val focused = remember { mutableStateOf(false) }

    // The caller's modifier comes first, so its sizing (fillMaxWidth at both call sites) applies
    // to the decorated box. The horizontal padding comes last, so it insets only the Row's content
    // and not the background or border.
    Box(
        modifier = modifier
            .background(
                color = if (focused.value) Color.White else Color(0xFFF4F5F8),
                shape = RoundedCornerShape(16.dp)
            )
            .border(
                width = 2.dp,
                color = if (focused.value) Color(0xFF007AFF) else Color.Transparent,
                shape = RoundedCornerShape(16.dp)
            )
            .shadow(
                elevation = if (focused.value) 4.dp else 0.dp,
                shape = RoundedCornerShape(16.dp),
                clip = false,
                ambientColor = Color(0xFF007AFF).copy(alpha = 0.08f),
                spotColor = Color(0xFF007AFF).copy(alpha = 0.08f)
            )
            .onFocusChanged { state -> focused.value = state.isFocused }
            .padding(horizontal = 16.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF8E8E93)
            )
            // weight(1f) gives the text whatever width remains after the 16dp leading icon, the
            // 12dp gaps and any trailing icon. Every field with isPassword false gets the Email
            // keyboard. Masking applies only when isPassword is true and isPasswordVisible is
            // false.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 14.dp),
                textStyle = TextStyle(
                    color = Color(0xFF1C1C1E),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                ),
                keyboardOptions = if (isPassword)
                    KeyboardOptions(keyboardType = KeyboardType.Password)
                else
                    KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                visualTransformation = if (isPassword && !isPasswordVisible)
                    PasswordVisualTransformation()
                else
                    VisualTransformation.None,
                cursorBrush = SolidColor(Color(0xFF007AFF)),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder is drawn only for an empty value and shares the Box with
                        // the text, so it sits where typing starts and disappears as soon as the
                        // first character arrives.
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = Color(0xFF8E8E93),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                        innerTextField()
                    }
                }
            )
            // The remember call sits inside this branch, so an interaction source is created only
            // when a trailing icon is present. If onTrailingIconClick is null, tapping the icon
            // does nothing.
            if (trailingIcon != null) {
                val interactionSource = remember { MutableInteractionSource() }
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onTrailingIconClick?.invoke() },
                    tint = Color(0xFF8E8E93)
                )
            }
        }
    }
}
