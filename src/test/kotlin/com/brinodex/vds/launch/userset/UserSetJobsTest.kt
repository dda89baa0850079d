package com.brinodex.vds.launch.userset

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.display2.DisplaySettings
import com.brinodex.base.GraphMode
import com.brinodex.impl.instr.scope.indexOfTimeScale
import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.scope.TimeScale
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.File
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Menu > User settings (depth, settings sets, factory reset) in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class UserSetJobsTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var storage: FilesBench.Storage
    private val scope get() = ScopeManager.scopeInstrument
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager

    @Before
    fun start() {
        activity = FilesBench.activity()
        storage = FilesBench.Storage()
        FilesBench.demo(activity)
    }

    @After
    fun stop() {
        ScopeManager.stopFlow()
        storage.clean()
    }

    @Test
    fun depthChosenOnTheDepthTabReachesTheInstrument() {
        val tab = UserSetView(activity, activity)
        FilesBench.show(activity, tab)
        val depth = tab.view
        depth.findViewById<View>(R.id.main_menu_userset_depth_1m).performClick()
        assertFalse(plugins.acquireConfig.settings.isDepthAuto())
        assertEquals(DeepLen.L1M.ordinal, scope.timebase.divisionCount)

        depth.findViewById<View>(R.id.main_menu_userset_depth_auto).performClick()
        assertTrue(plugins.acquireConfig.settings.isDepthAuto())
        assertEquals(scope.deepLenCallback().get().ordinal, scope.timebase.divisionCount)
    }

    private fun setRows(view: View): RecyclerView = view.findViewById<RecyclerView>(R.id.save_set_list).apply {
        measure(0, 0)
        layout(0, 0, 1000, 1000)
    }

    private fun rowNamed(list: RecyclerView, name: String): View = (0 until list.adapter!!.itemCount)
        .map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        .first { it.findViewById<TextView>(R.id.item_save_set_local_name).text == name }

    @Test
    fun aNamedSetSavedAndLoadedBackRestoresPluginsAndChannels() {
        val ch1 = scope.channelList[0]
        val display = DisplaySettings.instance
        ch1.setOffset(5)
        display.updateChannelWaveColor(70)

        val tab = SaveSetView(activity, activity)
        FilesBench.show(activity, tab)
        tab.view.findViewById<TextView>(R.id.save_set_file_name).text = "A"
        tab.view.findViewById<View>(R.id.save_set_save_btn).performClick()
        val file = File(PluginDataStore.defaultDir, "A.BrabeRa")
        val entries = ZipFile(file).use { z -> z.entries().toList().map { it.name } }
        assertEquals(listOf("runtime.json") + plugins.plugins.keys, entries)

        ch1.setOffset(8)
        display.updateChannelWaveColor(30)
        FilesBench.idle()
        rowNamed(setRows(tab.view), "A").findViewById<View>(R.id.item_save_set_btn).performClick()
        assertEquals(5, ch1.range)
        assertEquals(70, display.waveColor)
    }

    @Test
    fun aSetWithoutItsFileSaysSoAndResetsThePlugins() {
        val tab = SaveSetView(activity, activity)
        FilesBench.show(activity, tab)
        tab.view.findViewById<View>(R.id.save_set_save_btn).performClick()
        val saved = storage.added().single()
        assertTrue(saved.name, saved.name.matches(Regex("Auto_\\d{14}\\.BrabeRa")))
        FilesBench.idle()
        val row = rowNamed(setRows(tab.view), saved.name.removeSuffix(".BrabeRa"))
        DisplaySettings.instance.updateChannelWaveColor(30)
        saved.delete()

        row.findViewById<View>(R.id.item_save_set_btn).performClick()
        assertEquals(activity.getString(R.string.main_menu_userset_file_not_exist), FilesBench.toast())
        assertEquals(app.display.DisplayPreference().brightness, DisplaySettings.instance.waveColor)
    }

    @Test
    fun factoryResetReturnsTheSettingsToTheirDefaults() {
        val ch1 = scope.channelList[0]
        ch1.setOffset(3)
        ch1.setBandwidth(-20)
        scope.timebase.setDivisions(20)
        RuntimeConfig.graphMode = GraphMode.Navigation
        DisplaySettings.instance.updateChannelWaveColor(30)

        val page = FactoryResetPage(activity, activity)
        FilesBench.show(activity, page)
        page.view.findViewById<View>(R.id.btn_do_adjust).performClick()

        assertEquals(scope.settings.indexOfVoltGearScale(1000), ch1.range)
        assertEquals(150, ch1.channelIndex)
        assertEquals(indexOfTimeScale(TimeScale.T1us), scope.timebase.channelCount)
        assertEquals(GraphMode.Normal, RuntimeConfig.graphMode)
        assertEquals(app.display.DisplayPreference().brightness, DisplaySettings.instance.waveColor)
    }
}
