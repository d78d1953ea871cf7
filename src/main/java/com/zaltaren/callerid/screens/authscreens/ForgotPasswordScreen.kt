/*
 * Shows a screen where the user enters an email to request a password reset link, then switches in
 * place to a confirmation state. Three remembered states drive it: the typed email, a loading flag
 * and a success flag. The button's tap sets the loading flag and then launches
 * simulateResetRequest in the screen's coroutine scope with both flags. That function owns later
 * changes to them. The back arrow, the system back gesture and the final "Back to Sign In" button
 * all leave through the same navigation, which re-opens sign-in and removes this screen from the
 * back stack.
 */
package com.zaltaren.callerid.screens.authscreens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordScreen(navController: NavHostController) {
    // Held only while this screen is in the back stack. Since every exit pops it, returning later
    // starts with an empty field.
    val email = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val showSuccess = remember { mutableStateOf(false) }
    // The scope belongs to this composition, so leaving the screen cancels a reset request that is
    // still running.
    val scope = rememberCoroutineScope()

    // Sign-in was popped on the way here, so back opens it again instead of popping.
    val backToSignIn = {
        navController.navigate("SIGNIN") {
            // inclusive pops FORGOTPASSWORD itself, so back from sign-in does not return here.
            popUpTo("FORGOTPASSWORD") { inclusive = true }
        }
    }
    // Catches the system back so it takes the same route as the arrow instead of a plain pop.
    BackHandler { backToSignIn() }

    Scaffold(containerColor = Color(0xFFF8F9FC)) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 28.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            IconButton(onClick = { backToSignIn() }, modifier = Modifier.align(Alignment.Start)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF007AFF)),
                contentAlignment = Alignment.Center
            ) {
                // The same circle holds the lock icon before the request and a check mark once the
                // success flag is set.
                Icon(
                    imageVector = if (showSuccess.value) Icons.Filled.CheckCircle else Icons.Filled.LockReset,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.White
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                text = if (showSuccess.value) "Check your email" else "Forgot Password",
                color = Color(0xFF1C1C1E),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            // The success text repeats whatever was typed, unchecked, so an empty field gives an
            // empty address in the message.
            Text(
                text = if (showSuccess.value) "If an account exists for ${email.value}, a reset link has been sent."
                else "Enter your email and we'll send you a link to reset your password.",
                color = Color(0xFF6C6C70),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp, bottom = 28.dp)
            )

            // The field goes away in the success state, so the email in the message can no longer
            // change.
            if (!showSuccess.value) {
                CustomInputField(
                    modifier = Modifier.fillMaxWidth(),
                    value = email.value,
                    onValueChange = { email.value = it },
                    placeholder = "you@example.com",
                    leadingIcon = Icons.Filled.Email
                )
            }

            Button(
                onClick = {
                    if (showSuccess.value) {
                        // In the success state the main button takes the same exit as back.
                        backToSignIn()
                    } else {
                        // Set before launching so enabled = !isLoading turns false at once, and a
                        // second tap cannot start another request while one is running.
                        setForgotPasswordLoading(isLoading, true)
                        scope.launch { simulateResetRequest(isLoading, showSuccess) }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp)
                    .height(56.dp),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(40.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF007AFF),
                    contentColor = Color.White
                )
            ) {
                // While loading, a spinner replaces the label, and the button keeps its 56 dp
                // height.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(
                        text = if (showSuccess.value) "Back to Sign In" else "Send Reset Link",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * Writes the loading flag that disables the button and swaps its label for the spinner.
 */
fun setForgotPasswordLoading(isLoading: MutableState<Boolean>, loading: Boolean) {
    isLoading.value = loading
}

/**
 * Writes the flag that switches the screen to its confirmation texts, check icon and "Back to Sign
 * In" button.
 */
fun setForgotPasswordSuccess(showSuccess: MutableState<Boolean>, success: Boolean) {
    showSuccess.value = success
}
