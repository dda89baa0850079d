package com.brinodex.vds.launch.userset

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.userset.model.FirmwareRepository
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

/** Menu pages that talk to the device: self-adjust and About, against the USB and server stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = [ScopeUsbConnectionShadow::class])
class DeviceMenuJobsTest {
    private lateinit var device: ScopeStandIn
    private lateinit var activity: AppCompatActivity
    private val tmp = TemporaryFolder().apply { create() }
    private var server: ServerStandIn? = null

    private fun connect(firmware: String = "V1.04.001") {
        device = ScopeStandIn(firmware = firmware).apply { attach() }
        activity = FilesBench.activity()
        FilesBench.connect(activity)
    }

    private fun serveFirmwareList() {
        server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()
        System.setProperty("vds.server", server!!.url)
        FirmwareRepository.setFirmware(null)
        FirmwareRepository.fetchFirmwareList()
        FilesBench.await("the firmware list") { FirmwareRepository.getFirmware() }
    }

    @After
    fun disconnect() {
        FilesBench.disconnect(device)
        server?.stop()
        System.clearProperty("vds.server")
        tmp.delete()
    }

    private fun aboutPage(): AboutPage {
        // MainMenuView passes its own (attached) root view, on which the page posts its messages.
        return AboutPage(activity, activity, activity.window.decorView).also { FilesBench.show(activity, it) }
    }

    @Test
    fun selfAdjustRunsTheCalibrationOnTheDevice() {
        connect()
        val page = SelfAdjustView(activity, activity)
        FilesBench.show(activity, page)
        page.view.findViewById<View>(R.id.btn_do_adjust).performClick()
        FilesBench.await("the end of the calibration") { device.received.count { it == ":CALibrate:PROGress?" }.takeIf { it >= 2 } }
        assertTrue(":CALibrate" in device.settings)
    }

    @Test
    fun aboutShowsTheDeviceAndItsHiddenButtonsSendTheirCommands() {
        connect()
        val page = aboutPage().view
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals(device.model, text(R.id.dialog_about_model_value))
        assertEquals("100M", text(R.id.dialog_about_band_width_value))
        assertEquals(device.serial, text(R.id.dialog_about_sn_value))
        assertEquals(device.version, text(R.id.dialog_about_version_value))

        val fan = page.findViewById<View>(R.id.dialog_about_test_fan)
        assertEquals(View.GONE, fan.visibility)
        repeat(5) { page.findViewById<View>(R.id.dialog_about_model_value).performClick() }
        assertEquals(View.VISIBLE, fan.visibility)
        fan.performClick()
        page.findViewById<View>(R.id.dialog_about_usb_mode).performClick()
        FilesBench.await("the service commands") { device.settings.takeIf { ":USB:MODE TMC" in it } }
        assertTrue(":FAN:DUTY 55" in device.settings)
    }

    @Test
    fun onlineUpdateSendsTheNewerFirmwareToTheDevice() {
        connect("V1.04.001")
        serveFirmwareList()
        val page = aboutPage().view
        page.findViewById<View>(R.id.dialog_about_online_btn).performClick()
        FilesBench.await("the firmware upload") { device.uploads.takeIf { it.isNotEmpty() } }
        val zip = activity.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".zip") }
        assertEquals(zip.length().toInt(), device.uploads.sum())
        val names = ZipInputStream(zip.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList().sorted() }
        assertEquals(listOf("release.txt", "update.bin"), names) // V1.04.002, the newer 1.04 release
        FilesBench.await("the end of the transfer") { device.received.takeIf { ":UPLoad:COMPlete:ZIP?" in it } }
    }

    @Test
    fun noNewerFirmwareSaysTheDeviceIsUpToDate() {
        connect("V1.04.002")
        serveFirmwareList()
        val page = aboutPage().view
        page.findViewById<View>(R.id.dialog_about_online_btn).performClick()
        FilesBench.idle()
        assertEquals(activity.getString(R.string.currentlyLatestVersion), FilesBench.toast())
        assertTrue(device.uploads.isEmpty())
    }
}
