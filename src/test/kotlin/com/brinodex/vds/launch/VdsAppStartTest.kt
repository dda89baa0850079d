package com.brinodex.vds.launch

import android.os.Looper
import android.widget.TextView
import app.automotive.net.HelpCenter
import app.automotive.net.HttpResponseEntity
import cat.ereza.customactivityoncrash.provider.CaocInitProvider
import com.brinodex.vds.launch.automotive.AutomotiveConfigs
import com.brinodex.vds.launch.userset.model.FirmwareRepository
import host.ServerStandIn
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.security.Permission
import logging.LogConfig
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

private fun <T> await(what: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // Callers use takeIf to turn a value that is not ready yet, such as an empty list or the
        // wrong count, into null, so polling continues.
        what()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The program's start: Robolectric creates VdsApp from the manifest, with the server stand-in running. */
@RunWith(RobolectricTestRunner::class)
class VdsAppStartTest {
    companion object {
        private lateinit var server: ServerStandIn

        @BeforeClass
        @JvmStatic
        fun serve() {
            // Set before any test, so the url is in place when Robolectric creates VdsApp for each
            // test method.
            server = ServerStandIn(File("stubs/host/server"), Files.createTempDirectory("store").toFile()).start()
            System.setProperty("vds.server", server.url)
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            server.stop()
            // Cleared so later classes in the same JVM do not inherit this url.
            System.clearProperty("vds.server")
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startCopiesTheAutomotiveFilesAndFetchesHelpAndFirmware() {
        // The application Robolectric built is the manifest's VdsApp, not a plain Application.
        assertTrue(app is VdsApp)
        val dir = app.getExternalFilesDir("automotive")!!
        assertTrue(File(dir, "auto_motive_config.json").isFile)
        assertEquals(setOf("auto_motive_lang.properties", "auto_motive_lang_de_DE.properties", "auto_motive_lang_zh_CN.properties"),
            File(dir, "langs").list()!!.toSet())
        assertTrue(File(dir, "images").isDirectory)
        assertEquals(listOf("group_circuits", "group_sensor", "group_actuator"), AutomotiveConfigs.config.groups.map { it.id })
        assertEquals("Injector", AutomotiveConfigs.textLookup("item_injector"))
        // logging: check mode on; no filesDir/logSetting.properties, so no file log handler
        assertTrue(LogConfig.checkMode)
        assertEquals(null, LogConfig.logHandler)

        assertEquals(listOf("item_can", "item_crank", "item_injector"), await { HelpCenter.getCachedResponse().data.takeIf { it.isNotEmpty() } })
        assertEquals(listOf("V1.03.005", "V1.04.002"), await { FirmwareRepository.getFirmware() }.data.map { it.fileCode })
    }

    @Test
    fun uncaughtExceptionOnTheMainThreadOpensTheCrashScreen() {
        // Android creates the crash library's manifest provider, which installs its handler (one left
        // from an earlier test in this JVM would make it skip the install)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(null)
        Robolectric.setupContentProvider(CaocInitProvider::class.java, "com.brinodex.vds.launch.customactivityoncrashinitprovider")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkConnect(host: String, port: Int) {
                if (port >= 0 && host != "localhost" && !host.startsWith("127.")) throw SecurityException("no network: $host")
            }
        })
        // The library's final exit arrives as a SecurityException and is ignored. The finally
        // restores both the security manager and the earlier handler either way.
        try {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, IllegalStateException("start crash"))
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // The intent the handler queued before its exit.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CustomErrorActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(CustomErrorActivity::class.java, intent).setup().get()
        assertTrue(screen.findViewById<TextView>(R.id.error_details).text.startsWith("java.lang.IllegalStateException: start crash"))
        // VdsApp's config: restart goes to SplashActivity
        assertEquals(app.getString(R.string.restart_app), screen.findViewById<TextView>(R.id.restart_button).text.toString())
        // getConfigFromIntent reads the config the intent carries, so this checks the restart
        // setting that was sent to the screen.
        assertEquals(SplashActivity::class.java, cat.ereza.customactivityoncrash.CustomActivityOnCrash.getConfigFromIntent(intent)!!.restartActivityClass)
    }
}

/** The start with the servers down: the fetches fail and the program keeps its empty state. */
@RunWith(RobolectricTestRunner::class)
class VdsAppOfflineStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun down() {
            // ServerSocket(0) takes a free port and use closes it at once, so the url points at a
            // port where nothing listens and connections are refused.
            System.setProperty("vds.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
            // as in a fresh process (these objects outlive one test class in Robolectric's sandbox)
            FirmwareRepository.setFirmware(null)
            // The field is reached by reflection and reset to an empty entity, the same value the
            // test later compares against.
            HelpCenter::class.java.getDeclaredField("cachedResponse").apply { isAccessible = true }.set(HelpCenter, HttpResponseEntity())
        }

        @AfterClass
        @JvmStatic
        fun clear() {
            System.clearProperty("vds.server")
        }
    }

    @Test
    fun failedFetchesLeaveTheProgramRunning() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VdsApp)
        // Waits for exactly two onFailure lines under the retrofit tag, one per fetch; takeIf
        // gives null for any other count, so await keeps polling.
        await { ShadowLog.getLogsForTag("retrofit").count { it.msg.startsWith("onFailure") }.takeIf { it == 2 } }
        assertEquals(HttpResponseEntity(), HelpCenter.getCachedResponse())
        assertEquals(null, FirmwareRepository.getFirmware())
        // Copying the local automotive files does not depend on the network, so it still happens
        // offline.
        assertTrue(File(app.getExternalFilesDir("automotive"), "auto_motive_config.json").isFile)
    }
}
