package com.zaltaren.callerid

import android.content.Context
import com.zaltaren.callerid.api.LoginRequest
import com.zaltaren.callerid.api.RetrofitClient
import com.zaltaren.callerid.database.AppDatabase
import com.zaltaren.callerid.database.sharedpref
import com.zaltaren.callerid.stubs.StubApiServer
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

/**
 * A fresh start for a test: the API stand-in reset to its seed, the database emptied (it is a
 * process-wide singleton that outlives each Robolectric test, and Room refuses to clear it on the
 * main thread) and the seed's demo account signed in. Returns the account's token.
 */
fun freshSignedInSession(context: Context): String {
    StubApiServer.start()
    StubApiServer.reset()
    thread { AppDatabase.getDatabase(context).clearAllTables() }.join()
    val body = runBlocking { RetrofitClient.api.login(LoginRequest("demo@example.com", "demo1234")).body()!! }
    sharedpref(body.user.name.toString(), "5550100100", "demo@example.com", "demo1234", true, body.token, context)
    return body.token
}
