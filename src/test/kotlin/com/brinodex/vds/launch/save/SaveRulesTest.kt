package com.brinodex.vds.launch.save

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** When a save is refused, and when the file name counter moves on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = [ScopeUsbConnectionShadow::class])
class SaveRulesTest {
    private val device = ScopeStandIn()
    private lateinit var activity: AppCompatActivity
    private lateinit var storage: FilesBench.Storage

    private fun start(connected: Boolean) {
        device.attach()
        activity = FilesBench.activity()
        storage = FilesBench.Storage()
        if (connected) FilesBench.connect(activity) else FilesBench.demo(activity)
    }

    @After
    fun stop() {
        FilesBench.disconnect(device)
        storage.clean()
    }

    private fun panel(): View = FilesBench.show(activity, SaveMenuPanel(activity, activity)).view

    private fun save(panel: View, name: String? = null): String {
        name?.let { panel.findViewById<TextView>(R.id.save_name_text).text = it }
        val before = FilesBench.toast()
        panel.findViewById<View>(R.id.save_file_save).performClick()
        return FilesBench.await("the save result") { FilesBench.toast()?.takeIf { it != before } }
    }

    @Test
    fun demoModeRefusesToSave() {
        start(connected = false)
        val panel = panel()
        panel.findViewById<View>(R.id.save_file_save).performClick()
        assertEquals(activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        panel.findViewById<View>(R.id.save_ref_2).performClick()
        assertEquals(activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        assertEquals(emptyList<File>(), storage.added())
    }

    @Test
    fun aTypedNameKeepsTheCounterAndAnExistingNameIsRefused() {
        start(connected = true)
        val panel = panel()
        panel.findViewById<View>(R.id.main_menu_save_type_csv).performClick()
        val counted = panel.findViewById<TextView>(R.id.save_name_text).text.toString()

        assertEquals(activity.getString(R.string.msgSaveFileSuccess).format("engine.csv"), save(panel, "engine"))
        assertEquals(counted, panel.findViewById<TextView>(R.id.save_name_text).text.toString())
        val file = File(PluginDataStore.csvWaveDir, "engine.csv")
        val written = file.readText()

        assertEquals(activity.getString(R.string.msgSaveNameExisted).format("engine.csv"), save(panel, "engine"))
        assertEquals(written, file.readText())
        assertEquals(listOf(file), storage.added())

        // the counter is kept per format: the .wav name still starts from its own count
        panel.findViewById<View>(R.id.main_menu_save_type_wav).performClick()
        val wavName = panel.findViewById<TextView>(R.id.save_name_text).text.toString()
        val wavCount = ScopeManager.vdsInstrument.pluginManager.savePlugin.decimation
        assertTrue(wavName, wavName.endsWith(wavCount.toString().padStart(4, '0')))
    }
}
