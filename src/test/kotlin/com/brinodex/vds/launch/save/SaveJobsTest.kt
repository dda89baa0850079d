package com.brinodex.vds.launch.save

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.widget.SaveWaveformDialog
import app.scope.util.voltagePerDivRaw
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Save tab in Real mode: the channel data comes from the device stand-in (:WAVeform:SAVe). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = [ScopeUsbConnectionShadow::class])
class SaveJobsTest {
    private val device = ScopeStandIn()
    private lateinit var activity: AppCompatActivity
    private lateinit var storage: FilesBench.Storage
    private val scope get() = ScopeManager.scopeInstrument
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager

    @Before
    fun connect() {
        device.attach()
        activity = FilesBench.activity()
        storage = FilesBench.Storage()
        FilesBench.connect(activity)
    }

    @After
    fun disconnect() {
        FilesBench.disconnect(device)
        storage.clean()
    }

    private fun savePanel() = FilesBench.show(activity, SaveMenuPanel(activity, activity)).view

    private fun saveAndWait(panel: android.view.View, button: Int): String {
        val before = FilesBench.toast()
        panel.findViewById<android.view.View>(button).performClick()
        return FilesBench.await("the save result") { FilesBench.toast()?.takeIf { it != before } }
    }

    @Test
    fun channel1AsCsvGetsTheHeaderAndVoltsAndASecondSaveTheNextCounter() {
        val panel = savePanel()
        panel.findViewById<android.view.View>(R.id.main_menu_save_type_csv).performClick()
        val nameView = panel.findViewById<TextView>(R.id.save_name_text)
        val name = nameView.text.toString()
        val day = SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date())
        assertTrue(name, name.matches(Regex("$day\\d{4}")))

        val message = saveAndWait(panel, R.id.save_file_save)
        assertEquals(activity.getString(R.string.msgSaveFileSuccess).format("$name.csv"), message)
        val lines = File(PluginDataStore.csvWaveDir, "$name.csv").readLines()
        assertEquals("ProID,Info,,time,Value,", lines[0])
        assertTrue(lines[2], lines[2].startsWith("Record Length,${device.sampleCount} Points,,"))
        assertTrue(lines[5], lines[5].startsWith("Source,CH1,,"))
        assertEquals(device.sampleCount + 1, lines.size)
        // v = ((sample >> 7) - offset) * volts per division / pixels per division
        val ch1 = scope.channelList[0]
        val voltsPerPixel = ch1.voltagePerDivRaw / 1e12
        device.samples(0).forEachIndexed { i, sample ->
            val expected = ((sample.toInt() shr 7) - ch1.channelIndex) * voltsPerPixel
            assertEquals(expected, lines[i + 1].split(',')[4].toDouble(), 1e-9)
        }

        val next = (name.takeLast(4).toInt() + 1).toString().padStart(4, '0')
        assertEquals(day + next, nameView.text.toString())
        saveAndWait(panel, R.id.save_file_save)
        assertTrue(File(PluginDataStore.csvWaveDir, "$day$next.csv").isFile)
    }

    @Test
    fun channel1AsWavReadsBackThroughTheReferenceReader() {
        val panel = savePanel()
        panel.findViewById<android.view.View>(R.id.main_menu_save_type_wav).performClick()
        val name = panel.findViewById<TextView>(R.id.save_name_text).text.toString()
        saveAndWait(panel, R.id.save_file_save)

        val file = File(PluginDataStore.refWaveDir, "$name.wav")
        val bytes = file.readBytes()
        assertArrayEquals(byteArrayOf(0x11, 0x04, 0x18, 0x20, 0x02, 0, 0, 0, 0x01, 0, 0, 0), bytes.copyOf(12))
        val ref = plugins.referencePlugin.loadReferenceFile(file.path)!!
        assertArrayEquals(device.samples(0), ref.data.copy())
    }

    @Test
    fun channel1ToReferenceSlot1WritesRef1() {
        val panel = savePanel()
        val message = saveAndWait(panel, R.id.save_ref_1)
        assertEquals(activity.getString(R.string.msgSaveFileSuccess).format("R1"), message)
        val ref = plugins.referencePlugin.loadReferenceFile(File(PluginDataStore.refDefaultDir, "Ref1.wav").path)!!
        assertArrayEquals(device.samples(0), ref.data.copy())
    }

    @Test
    fun quickSaveWritesOneFilePerAnalogChannel() {
        plugins.savePlugin.saveFormat = com.brinodex.plugin.vdsSave.SaveFormat.Wav
        scope.channelList.items.forEach { it.setEnabled(true) }
        val dialog = SaveWaveformDialog()
        dialog.showAt(0, 0, activity.supportFragmentManager, "MainActivity")
        FilesBench.idle()
        val before = FilesBench.toast()
        dialog.requireView().findViewById<android.view.View>(R.id.bt_save_current_waveform).performClick()
        val message = FilesBench.await("the quick save result") { FilesBench.toast()?.takeIf { it != before } }

        val saved = storage.added().filter { it.parentFile == PluginDataStore.refWaveDir }
        assertEquals(4, saved.size)
        assertEquals(saved.map { activity.getString(R.string.msgSaveFileSuccess).format(it.name) }, message.trim().lines())
        saved.forEachIndexed { ch, file ->
            assertArrayEquals(device.samples(ch), plugins.referencePlugin.loadReferenceFile(file.path)!!.data.copy())
        }
    }
}
