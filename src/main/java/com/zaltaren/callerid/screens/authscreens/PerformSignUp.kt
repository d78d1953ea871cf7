/*
 * Registers a user from the form fields. When the server reports success, it passes the form
 * values and the returned token to sharedpref, saves the returned credit count and navigates to
 * the call log. Every failure path writes a message into errorMessage for the screen to show,
 * rather than raising a toast. The function only ever clears isLoading in its finally block and
 * never sets it, so setting it is left to the caller.
 */
package com.zaltaren.callerid.screens.authscreens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.zaltaren.callerid.api.RegisterRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.sharedpref

suspend fun performSignUp(
    context: Context,
    navController: NavHostController,
    fullName: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.api.register(
            request = RegisterRequest(
                name = readFullName(fullName),
                mobile = readPhone(phone),
                email = readSignUpEmail(email),
                password = readSignUpPassword(password)
            )
        )

        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx reply can still carry success false; that case and a null body share the same
            // generic message.
            if (body != null && body.success) {
                sharedpref(
                    readFullName(fullName),
                    readPhone(phone),
                    readSignUpEmail(email),
                    readSignUpPassword(password),
                    true,
                    body.token,
                    context
                )

                // Store credits
                val credits = body.user.credit
                saveCredits(context, credits)

                println("REGISTER SUCCESS: User=${body.user.id} Credits=${credits}")

                navController.navigate("CALLLOG") {
                    popUpTo("SIGNUP") { inclusive = true }
                }
            } else {
                setErrorMessage(errorMessage, "Registration failed.")
            }
        } else {
            // For example, a 409 reply sets the message "Registration failed: 409".
            setErrorMessage(errorMessage, "Registration failed: ${response.code()}")
        }

    } catch (e: Exception) {
        setErrorMessage(errorMessage,"Unable to connect to server.")
        println("Registration error: ${e.message}")
    } finally {
        // Runs after success, failure and exceptions alike, so the loading flag is reset on every
        // path.
        setSignUpLoading(isLoading, false)
    }
}

fun readFullName(fullName: MutableState<String>): String = fullName.value

fun readPhone(phone: MutableState<String>): String = phone.value

fun readSignUpEmail(email: MutableState<String>): String = email.value

fun readSignUpPassword(password: MutableState<String>): String = password.value

fun setErrorMessage(errorMessage: MutableState<String?>, message: String?) {
    errorMessage.value = message
}

fun setSignUpLoading(isLoading: MutableState<Boolean>, loading: Boolean) {
    isLoading.value = loading
}
