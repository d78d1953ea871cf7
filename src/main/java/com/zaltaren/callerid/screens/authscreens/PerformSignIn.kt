/*
 * Sends the entered email and password to the login endpoint. On a successful reply whose body has
 * its success flag set, it passes the user's name, the credentials and the token to sharedpref,
 * then opens the call log. Every failure ends in a toast. An HTTP error shows the status code, a
 * successful reply without success shows a generic message, and a thrown exception reports a
 * connection problem.
 */
package com.zaltaren.callerid.screens.authscreens

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.zaltaren.callerid.api.LoginRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.sharedpref

suspend fun performSignIn(
    context: Context,
    navController: NavHostController,
    email: MutableState<String>,
    password: MutableState<String>
) {
    try {
        // The call suspends until the server answers; any exception, including a network failure,
        // lands in the catch below.
        val response = RetrofitClient.api.login(
            request = LoginRequest(
                email = readSignInEmail(email),
                password = readSignInPassword(password)
            )
        )

        Log.d("signin",response.toString())

        if (response.isSuccessful) {
            val body = response.body()
            if (body != null && body.success) {
                sharedpref(
                    body.user.name.toString(),
                    "0",
                    readSignInEmail(email),
                    readSignInPassword(password),
                    true,
                    body.token,
                    context
                )

                navController.navigate("CALLLOG") {
                    // Pops the back stack through SPLASH inclusive, so those entries are gone once
                    // the call log opens.
                    popUpTo("SPLASH") { inclusive = true }
                }

            } else {
                println("Login failed: ${response.message()}")

                Toast.makeText(context,"Error occur", Toast.LENGTH_LONG).show()
            }
        } else {
            println("Login error: ${response.errorBody()?.string()}")
            Toast.makeText(context, "Login failed: ${response.code()}", Toast.LENGTH_LONG).show()
        }

    } catch (e: Exception) {
        println("Network error: ${e.message}")
        Toast.makeText(context, "Unable to connect to server.", Toast.LENGTH_LONG).show()
    }
}

fun readSignInEmail(email: MutableState<String>): String = email.value

fun readSignInPassword(password: MutableState<String>): String = password.value
