/*
 * Drives the crash library's uncaught-exception handler inside Robolectric and checks the error
 * screen it opens. install clears the default handler, runs the library's init provider, and
 * configures Restart as the restart activity and CustomErrorActivity as the error activity.
 * uninstall puts back the handler found when the test instance was built. crash() passes an
 * exception to the installed handler under exitOf, which turns System.exit into a returned status,
 * then builds the activity from the intent the handler started. The screen's buttons also exit, so
 * each test presses them under exitOf as well.
 */
package com.brinodex.vds.launch

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Looper
import android.widget.TextView
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import cat.ereza.customactivityoncrash.provider.CaocInitProvider
import com.tencent.bugly.crashreport.CrashReport
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The crash screen: the crash library's handler opens CustomErrorActivity with the trace. */
@RunWith(RobolectricTestRunner::class)
class CustomErrorActivityTest {
    /**
     * An empty activity used only as the restart target, so the restart intent can be checked by
     * class name.
     */
    class Restart : Activity()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, before install replaces it.
     */
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun uninstall() = Thread.setDefaultUncaughtExceptionHandler(previous)

    @Before
    fun install() {
        // Android creates the library's manifest provider at start, which installs its handler (one
        // left from an earlier test in this JVM would make it skip the install)
        Thread.setDefaultUncaughtExceptionHandler(null)
        Robolectric.setupContentProvider(CaocInitProvider::class.java, "com.brinodex.vds.launch.customactivityoncrashinitprovider")
        /**
         * Starts from a fresh config so the showRestartButton(false) applied by
         * withoutRestartTheButtonCloses does not carry into later tests.
         */
        CustomActivityOnCrash.setConfig(CaocConfig())
        CaocConfig.Builder.create().restartActivity(Restart::class.java).errorActivity(CustomErrorActivity::class.java).apply()
    }

    /**
     * A SecurityException subclass, so it passes out of the manager's check and exitOf's catch can
     * tell it apart from the network refusal.
     */
    private class Exit(val status: Int) : SecurityException()

    /**
     * The library ends the process with System.exit after its work; that exit is caught here.
     * Connections to hosts other than loopback are refused (Bugly sends crashes to its own server).
     */
    private fun exitOf(block: () -> Unit): Int? {
        /**
         * An empty checkPermission allows everything else; only exit and connections to
         * non-loopback hosts are refused. A port of -1 means a name lookup only, so lookups still
         * pass.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw Exit(status)
            override fun checkConnect(host: String, port: Int) {
                if (port >= 0 && host != "localhost" && !host.startsWith("127.")) throw SecurityException("no network: $host")
            }
        })
        /**
         * null means the block returned without exiting. The finally removes the manager on both
         * paths so later code can exit normally.
         */
        try {
            block()
            return null
        } catch (e: Exit) {
            return e.status
        } finally {
            System.setSecurityManager(null)
        }
    }

    private fun crash(): CustomErrorActivity {
        val main = Looper.getMainLooper().thread
        // The main looper's thread is reported as the thread that crashed.
        val status = exitOf { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(main, IllegalStateException("probe crash")) }
        // The handler is expected to end with exit status 10 once it has started the error
        // activity.
        assertEquals(10, status)
        // nextStartedActivity takes the intent off the application's queue, so this is the one
        // this crash started.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CustomErrorActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CustomErrorActivity::class.java, intent).setup().get()
    }

    @Test
    fun crashOpensTheErrorScreenWithTheTraceAndRestarts() {
        val screen = crash()
        val details = screen.findViewById<TextView>(R.id.error_details)
        assertTrue(details.text.startsWith("java.lang.IllegalStateException: probe crash"))
        // The helper's own frame must appear, which shows that the whole stack reached the screen
        // and not only the message.
        assertTrue(details.text.contains("CustomErrorActivityTest.crash"))

        // A long click is expected to copy the details text to the clipboard, which the next lines
        // compare.
        details.performLongClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(details.text.toString(), clip.getItemAt(0).text.toString())

        val restart = screen.findViewById<TextView>(R.id.restart_button)
        assertEquals(app.getString(R.string.restart_app), restart.text.toString())
        // Restart exits with the same status after starting Restart.
        assertEquals(10, exitOf { restart.performClick() })
        assertEquals(Restart::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun crashReportingAsTheAppSetsItUpPassesTheCrashOn() {
        // VdsApp.initCrashReport for the app name "cnlaunch"
        CrashReport.setDeviceModel(app, Build.MODEL)
        // The crash reporter is set up after install, with the library's handler already the
        // default; the screen still opening shows the crash is passed on.
        CrashReport.initCrashReport(app, "BUGLY_APP_ID_1", false)
        val details = crash().findViewById<TextView>(R.id.error_details)
        assertTrue(details.text.startsWith("java.lang.IllegalStateException: probe crash"))
    }

    @Test
    fun withoutRestartTheButtonCloses() {
        // Applied after install, so crash() sees it; with the restart button off, the same view
        // reads Close app.
        CaocConfig.Builder.create().showRestartButton(false).apply()
        val screen = crash()
        val close = screen.findViewById<TextView>(R.id.restart_button)
        assertEquals("Close app", close.text.toString())
        assertEquals(10, exitOf { close.performClick() })
        // Closing exits without starting any activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun clearAndRestartDeletesTheAppData() {
        val screen = crash()
        // The app's data folder, found as the parent of the cache folder.
        val data = java.io.File(app.cacheDir.parent!!)
        // A file under filesDir gives the wipe something to delete.
        java.io.File(app.filesDir, "plugins/x.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        assertEquals(10, exitOf { screen.findViewById<TextView>(R.id.restart_and_clear_button).performClick() })
        // Only lib may remain afterwards; orEmpty lets an empty or missing listing pass as well.
        assertTrue(data.list().orEmpty().all { it == "lib" })
        assertEquals(Restart::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
