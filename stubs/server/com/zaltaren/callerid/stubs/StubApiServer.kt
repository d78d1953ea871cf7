/*
 * Stand-in for the caller-ID API server (not the real service): a small HTTP server on 127.0.0.1
 * for runs under Robolectric. It keeps accounts, tokens, credits, a number directory fed by
 * uploaded contacts and reports, and images in memory, seeded from stubs/server/seed.json.
 * Numbers are matched on their last 10 digits, so "+1 (555) 010-0101" finds "5550100101".
 */
package com.zaltaren.callerid.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Base64
import java.util.UUID
import kotlin.concurrent.thread

object StubApiServer {
    /** The app's base-URL setting (RetrofitClient.BASE_URL_PROPERTY). */
    private const val API_URL_PROPERTY = "callerid.api.url"

    /** JVM-wide mark of the running server: Robolectric may load this object in several class loaders. */
    private const val RUNNING_PROPERTY = "callerid.stub.url"
    private const val PORT_PROPERTY = "callerid.stub.port"
    private const val SEED_PROPERTY = "callerid.stub.seed"

    /** Starts the server once per JVM (on callerid.stub.port, else a free port) and points the app at it. */
    fun start() {
        synchronized(System.getProperties()) {
            if (System.getProperty(RUNNING_PROPERTY) == null) {
                val port = System.getProperty(PORT_PROPERTY)?.toInt() ?: 0
                val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
                val url = "http://127.0.0.1:${server.address.port}/"
                val state = StubState(url, File(System.getProperty(SEED_PROPERTY) ?: "stubs/server/seed.json"))
                state.load()
                server.createContext("/") { state.handle(it) }
                // Started from a daemon thread, so the server's dispatcher thread is a daemon too
                // and does not keep the JVM alive.
                thread(isDaemon = true) { server.start() }.join()
                System.setProperty(RUNNING_PROPERTY, url)
            }
            System.setProperty(API_URL_PROPERTY, System.getProperty(RUNNING_PROPERTY))
        }
    }

    /** Forgets accounts, tokens, directory and images and reloads the seed. */
    fun reset() {
        start()
        val connection = URL(System.getProperty(RUNNING_PROPERTY) + "stub/reset").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        check(connection.responseCode == 200) { "stub reset failed" }
        connection.disconnect()
    }
}

private typealias Reply = Pair<Int, Any>

/** The server's data and its endpoints; requests are handled one at a time on the server's thread. */
private class StubState(private val baseUrl: String, private val seedFile: File) {
    private class Account(
        val id: Int, val name: String, val mobile: String, val email: String, val password: String, var credits: Int
    )

    private class Entry(var name: String, val address: String?, var image: String?, var reports: Int) {
        val reporters = mutableSetOf<Int>()
    }

    private val gson = Gson()
    private val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val directory = mutableMapOf<String, Entry>()
    private val images = mutableMapOf<String, ByteArray>()

    fun load() {
        accounts.clear(); tokens.clear(); directory.clear(); images.clear()
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        seed.getAsJsonArray("accounts").forEach {
            val a = it.asJsonObject
            addAccount(a.str("name"), a.str("mobile"), a.str("email"), a.str("password"), a.get("credits").asInt)
        }
        seed.getAsJsonArray("directory").forEach {
            val d = it.asJsonObject
            directory[key(d.str("number"))] =
                Entry(d.str("name"), d.str("address"), d.str("image").ifEmpty { null }, d.get("reports").asInt)
        }
        File(seedFile.absoluteFile.parentFile, seed.str("images")).listFiles()?.forEach { images[it.name] = it.readBytes() }
    }

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val reply: Reply = try {
            if (path.startsWith("images/")) {
                val bytes = images[path.removePrefix("images/")]
                if (bytes != null) return sendImage(exchange, path, bytes)
                fail("Image not found", 404)
            } else {
                val body = exchange.requestBody.use { it.readBytes().decodeToString() }
                val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                when (path) {
                    "register" -> register(request)
                    "login" -> login(request)
                    "lookup" -> withAccount(request) { lookup(it, request) }
                    "lookup/batch" -> withAccount(request) { lookupBatch(it, request) }
                    "ads/reward" -> withAccount(request) { reward(it) }
                    "report" -> withAccount(request) { report(it, request) }
                    "contacts/upload" -> withAccount(request) { upload(request) }
                    "stub/reset" -> { load(); 200 to mapOf("success" to true) }
                    else -> fail("Unknown endpoint", 404)
                }
            }
        } catch (e: Exception) {
            fail("Bad request: ${e.message}", 400)
        }
        val bytes = gson.toJson(reply.second).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun register(request: JsonObject): Reply {
        val email = request.str("email").trim().lowercase()
        val password = request.str("password")
        if (email.isEmpty() || password.isEmpty()) return fail("Email and password are required")
        if (email in accounts) return fail("Email already registered")
        return signedIn(addAccount(request.str("name"), request.str("mobile"), email, password, START_CREDITS))
    }

    private fun login(request: JsonObject): Reply {
        val account = accounts[request.str("email").trim().lowercase()]
        if (account == null || account.password != request.str("password")) return fail("Invalid email or password")
        return signedIn(account)
    }

    /** A single lookup costs one credit when the number is found. */
    private fun lookup(account: Account, request: JsonObject): Reply {
        if (account.credits <= 0) return noCredits(account)
        val entry = directory[key(request.str("number"))]
            ?: return 200 to mapOf("success" to false, "message" to "Number not found", "credit" to account.credits)
        account.credits--
        return 200 to mapOf("success" to true, "credit" to account.credits, "data" to data(entry))
    }

    /** A batch costs one credit per number sent and is refused whole when credits do not cover it. */
    private fun lookupBatch(account: Account, request: JsonObject): Reply {
        val numbers = request.getAsJsonArray("phonenumbers").map { it.asString }
        if (account.credits <= 0 || account.credits < numbers.size) return noCredits(account)
        account.credits -= numbers.size
        val results = numbers.mapNotNull { number -> directory[key(number)]?.let { number to data(it) } }.toMap()
        return 200 to mapOf("success" to true, "credit" to account.credits, "results" to results)
    }

    private fun reward(account: Account): Reply {
        account.credits += REWARD_CREDITS
        return 200 to mapOf("success" to true, "total_credits" to account.credits, "added_credits" to REWARD_CREDITS)
    }

    /** Each account counts once per number; a number is spam from SPAM_REPORTS reports on. */
    private fun report(account: Account, request: JsonObject): Reply {
        val number = key(request.str("number"))
        if (number.isEmpty()) return fail("Invalid number")
        val entry = directory.getOrPut(number) { Entry("", null, null, 0) }
        if (entry.reporters.add(account.id)) entry.reports++
        return 200 to mapOf("success" to true, "reports" to entry.reports, "spam" to (entry.reports >= SPAM_REPORTS))
    }

    /** Uploaded contacts name their numbers in the directory; a Base64 image becomes the number's image. */
    private fun upload(request: JsonObject): Reply {
        var uploaded = 0
        request.getAsJsonArray("contacts").forEach {
            val contact = it.asJsonObject
            val number = key(contact.str("number"))
            if (number.isEmpty()) return@forEach
            val entry = directory.getOrPut(number) { Entry("", null, null, 0) }
            contact.str("name").takeIf { name -> name.isNotBlank() }?.let { name -> entry.name = name }
            contact.str("image").takeIf { image -> image.isNotEmpty() }?.let { image ->
                images["$number.jpg"] = Base64.getMimeDecoder().decode(image)
                entry.image = "$number.jpg"
            }
            uploaded++
        }
        return 200 to mapOf("success" to true, "uploaded" to uploaded)
    }

    private fun withAccount(request: JsonObject, work: (Account) -> Reply): Reply {
        val account = tokens[request.str("token")] ?: return fail("Invalid token", 401)
        return work(account)
    }

    private fun addAccount(name: String, mobile: String, email: String, password: String, credits: Int): Account =
        Account(accounts.size + 1, name, mobile, email, password, credits).also { accounts[email] = it }

    private fun signedIn(account: Account): Reply {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        val user = mapOf(
            "id" to account.id, "name" to account.name, "email" to account.email,
            "mobile" to account.mobile, "credit" to account.credits
        )
        return 200 to mapOf("success" to true, "message" to "Signed in", "token" to token, "user" to user)
    }

    private fun noCredits(account: Account): Reply =
        402 to mapOf("success" to false, "message" to "No credits left", "credit" to account.credits)

    private fun fail(message: String, code: Int = 200): Reply = code to mapOf("success" to false, "message" to message)

    private fun data(entry: Entry): Map<String, Any?> = mapOf(
        "name" to entry.name.ifEmpty { null },
        "image_url" to entry.image?.let { "${baseUrl}images/$it" },
        "address" to entry.address,
        "spam" to (entry.reports >= SPAM_REPORTS),
        "reports" to entry.reports
    )

    private fun sendImage(exchange: HttpExchange, path: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "image/jpeg")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun key(number: String) = number.filter(Char::isDigit).takeLast(10)

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    companion object {
        const val START_CREDITS = 5
        const val REWARD_CREDITS = 5
        const val SPAM_REPORTS = 3
    }
}
