package com.zaltaren.callerid

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zaltaren.callerid.stubs.DeviceStubs
import com.zaltaren.callerid.stubs.StubApiServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File

/**
 * The start: runs the app under Robolectric, its host here. Not a test (the default test run
 * takes only *Test classes); README gives the command:
 *   mvn -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Droute=CALLLOG] [-Dshot=file.png] [-Dwait=ms]
 * Starts the API stand-in, installs the seeded device stand-ins, grants the runtime and overlay
 * permissions, launches MainActivity (at -Droute through the "navigation_route" extra), then
 * prints the texts on screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StubApiServer.start()
        DeviceStubs.install(app)
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.POST_NOTIFICATIONS,
        )
        ShadowSettings.setCanDrawOverlays(true)

        val route = System.getProperty("route")?.takeIf { it.isNotBlank() }
        val intent = Intent(app, MainActivity::class.java)
        if (route != null) intent.putExtra("navigation_route", route)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            // Lets the screen's loads (device stand-ins, API stand-in on IO threads) land, with
            // Compose's test clock following the wall clock (the splash screen waits on it).
            val until = System.currentTimeMillis() + (System.getProperty("wait")?.toLongOrNull() ?: 4000L)
            do {
                compose.mainClock.advanceTimeBy(200)
                compose.waitForIdle()
                Thread.sleep(200)
            } while (System.currentTimeMillis() < until)
            compose.waitForIdle()

            println("=== Texts on screen (route ${route ?: "start"}) ===")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false)
                .forEach { printTexts(it, 0) }

            val shot = File(System.getProperty("shot") ?: "target/start-${route ?: "start"}.png").absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                shot.parentFile?.mkdirs()
                shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("=== Screenshot: $shot ===")
        }
    }

    private fun printTexts(node: SemanticsNode, depth: Int) {
        val c = node.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }?.takeIf { it.isNotBlank() },
            c.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotBlank() }?.let { "[field] $it" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[desc] $it" },
        )
        var next = depth
        if (parts.isNotEmpty()) {
            println("  ".repeat(depth) + parts.joinToString("  "))
            next++
        }
        node.children.forEach { printTexts(it, next) }
    }
}
