/*
 * Drives ScopeScreen in Real mode against an attached ScopeStandIn. It checks the commands,
 * settings and uploads that reach the device from the self-calibration page and the About page.
 * Every test must call start first, because stop reads the lateinit device and screen. The
 * online-update tests also call serveFirmwareList, which points the vds.server property at a
 * ServerStandIn and waits until FirmwareRepository holds a list. Waits go through until, which
 * advances the screen with run(40) before each poll.
 */
package com.brinodex.vds.launch.userset

import android.view.View
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.userset.model.FirmwareRepository
import com.brinodex.vds.launch.view
import host.ServerStandIn
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Menu pages that talk to the device in Real mode from the start: self calibration and About, against the USB and server stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class DeviceMenuJobsTest {
    private lateinit var device: ScopeStandIn
    private lateinit var screen: ScopeScreen
    /**
     * Created with the test instance and deleted in stop. The server's store folder is made inside
     * it.
     */
    private val tmp = TemporaryFolder().apply { create() }
    /**
     * Null unless serveFirmwareList ran. A test that stops the server itself sets it back to null
     * so stop does not stop it twice.
     */
    private var server: ServerStandIn? = null

    /**
     * The default V1.04.001 is older than the V1.04.002 release the update test expects to
     * install.
     */
    private fun start(firmware: String = "V1.04.001") {
        device = ScopeStandIn(firmware = firmware).apply { attach() }
        screen = ScopeScreen(R.id.btn_real)
    }

    /** The firmware list fetched as VdsApp fetches it at the start, from the server stand-in. */
    private fun serveFirmwareList() {
        server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()
        System.setProperty("vds.server", server!!.url)
        // Clearing the list first makes the await below wait for the fetched list, not one left
        // behind by an earlier test.
        FirmwareRepository.setFirmware(null)
        FirmwareRepository.fetchFirmwareList()
        FilesBench.await("the firmware list") { FirmwareRepository.getFirmware() }
    }

    @After
    fun stop() {
        screen.close()
        device.detach()
        server?.stop()
        System.clearProperty("vds.server")
        tmp.delete()
    }

    /**
     * Polls value until it is non-null, running the screen between polls so UI work and device
     * replies advance.
     */
    private fun <T> until(what: String, value: () -> T?) = FilesBench.await(what) { screen.run(40); value() }

    @Test
    fun selfCalibrationRunsOnTheDevice() {
        start()
        screen.menuTab(3)
        screen.tapRow(R.id.userset_tab_recyclerView, 2)
        screen.tap(R.id.btn_do_adjust)
        // Calibration counts as finished once the device has been polled for progress at least
        // twice. takeIf yields null before that, which keeps the wait going.
        until("the end of the calibration") { device.received.count { it == ":CALibrate:PROGress?" }.takeIf { it >= 2 } }
        assertTrue(":CALibrate" in device.settings)
    }

    @Test
    fun aboutsHiddenButtonsSendTheirCommands() {
        start()
        screen.menuTab(4)
        val fan = screen.view<View>(R.id.dialog_about_test_fan)
        assertEquals(View.GONE, fan.visibility)
        // Five taps on the model value reveal the fan test button, which starts hidden.
        repeat(5) { screen.view<View>(R.id.dialog_about_model_value).performClick() }
        assertEquals(View.VISIBLE, fan.visibility)
        fan.performClick()
        screen.tap(R.id.dialog_about_usb_mode)
        // Waits for the USB mode command, then checks that the fan click's duty command arrived as
        // well.
        until("the service commands") { device.settings.takeIf { ":USB:MODE TMC" in it } }
        assertTrue(":FAN:DUTY 55" in device.settings)
    }

    @Test
    fun onlineUpdateSendsTheNewerFirmwareToTheDevice() {
        start("V1.04.001")
        serveFirmwareList()
        screen.menuTab(4)
        screen.tap(R.id.dialog_about_online_btn)
        until("the firmware upload") { device.uploads.takeIf { it.isNotEmpty() } }
        // Exactly one zip must sit in the external files directory, namely the downloaded firmware
        // package.
        val zip = screen.activity.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".zip") }
        // Entry names are read until nextEntry returns null and are sorted, so the check ignores
        // archive order.
        val names = ZipInputStream(zip.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList().sorted() }
        assertEquals(listOf("release.txt", "update.bin"), names) // V1.04.002, the newer 1.04 release
        until("the end of the transfer") { device.received.takeIf { ":UPLoad:COMPlete:ZIP?" in it } }
        // The byte counts the device logged per upload add up to the zip's length, so the whole
        // file was sent.
        assertEquals(zip.length().toInt(), device.uploads.sum())
    }

    @Test
    fun aDownloadThatFailsSaysSo() {
        start("V1.04.001")
        serveFirmwareList()
        // The list is already fetched, so only the firmware download itself fails.
        server?.stop() // the listed firmware can't be fetched
        server = null
        screen.menuTab(4)
        screen.tap(R.id.dialog_about_online_btn)
        until("the failed download") { FilesBench.toast()?.takeIf { it == screen.activity.getString(R.string.downloadFailed) } }
        assertTrue(device.uploads.isEmpty())
    }

    @Test
    fun noNewerFirmwareSaysTheDeviceIsUpToDate() {
        // The device already runs the newest listed release. The toast is therefore checked at
        // once, without waiting, and no upload takes place.
        start("V1.04.002")
        serveFirmwareList()
        screen.menuTab(4)
        screen.tap(R.id.dialog_about_online_btn)
        assertEquals(screen.activity.getString(R.string.currentlyLatestVersion), FilesBench.toast())
        assertTrue(device.uploads.isEmpty())
    }
}
