/*
 * Robolectric tests for Menu > Settings, each starting from Demo mode. Two helpers do the screen
 * work: settings opens a sub-tab, and changeSettings moves CH1 volts/div, the timebase and the
 * brightness. The tests then read the results from ScopeManager's instrument and the display
 * plugin. Files the tests create are tracked by FilesBench.Storage and removed in stop after the
 * screen is closed.
 */
package com.brinodex.vds.launch.userset

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.brinodex.base.GraphMode
import com.brinodex.impl.instr.scope.indexOfTimeScale
import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.scope.TimeScale
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.row
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.view
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Menu > Settings (depth, settings sets, factory reset), from the start in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class UserSetJobsTest {
    private val screen = ScopeScreen()
    private val storage = FilesBench.Storage()
    /**
     * Both are getters, so they read the current instrument and display preference rather than
     * values captured when the test was built.
     */
    private val scope get() = ScopeManager.scopeInstrument
    private val display get() = ScopeManager.vdsInstrument.pluginManager.displayPlugin.preference

    @After
    fun stop() {
        screen.close()
        storage.clean()
    }

    /** Menu > Settings > sub-tab [position]: 0 depth, 1 factory reset, 2 self calibration, 3 save/recall. */
    private fun settings(position: Int) {
        // Menu tab 3 is Settings. Its sub-tabs are rows of userset_tab_recyclerView.
        screen.menuTab(3)
        screen.tapRow(R.id.userset_tab_recyclerView, position)
    }

    /** CH1 volts/div and the timebase moved by two pinches, the brightness on Menu > Display. */
    private fun changeSettings() {
        // Two fingers at x 500 and 400 px apart close to 100 px, a vertical pinch. The next pinch
        // spreads from 400 to 600 px horizontally.
        screen.pinch(listOf(500 to 100, 500 to 500), listOf(500 to 250, 500 to 350))
        screen.pinch(listOf(500 to 300, 700 to 300), listOf(300 to 300, 900 to 300))
        screen.menuTab(2)
        // The exact value does not matter, only that it differs from the brightness captured
        // before.
        screen.view<SeekBar>(R.id.main_menu_display_common_brightness).progress = 30
    }

    @Test
    fun depth1mReachesTheInstrumentAndTheTopStrip() {
        // a tap on the top strip opens the depth page
        screen.tap(R.id.tv_memory_and_sample_rate)
        // Picking a fixed depth turns automatic depth off, as the next assert checks.
        screen.tap(R.id.main_menu_userset_depth_1m)
        assertFalse(ScopeManager.vdsInstrument.pluginManager.acquireConfig.settings.isDepthAuto())
        assertEquals(DeepLen.L1M.ordinal, scope.timebase.divisionCount)
        // This lets the top strip refresh. The depth is the first line of its text.
        screen.run(300)
        assertEquals("1M", screen.view<TextView>(R.id.tv_memory_and_sample_rate).text.lines()[0])
    }

    @Test
    fun aSetSavedAndLoadedBackRestoresCh1VoltsAndBrightness() {
        settings(3)
        screen.view<TextView>(R.id.save_set_file_name).text = "A"
        screen.tap(R.id.save_set_save_btn)
        // The file name is the typed name plus ".BrabeRa" in defaultDir.
        assertTrue(File(PluginDataStore.defaultDir, "A.BrabeRa").isFile)
        // These values are read after the save and are the ones the set must bring back.
        val volts = scope.channelList[0].range
        val brightness = display.brightness

        changeSettings()
        // These asserts prove that changeSettings really moved both values, so the final equality
        // is not trivially true.
        assertNotEquals(volts, scope.channelList[0].range)
        assertNotEquals(brightness, display.brightness)
        settings(3)
        // Clicks the load button on the list row named "A".
        screen.row(R.id.save_set_list, R.id.item_save_set_local_name, "A").findViewById<View>(R.id.item_save_set_btn).performClick()
        screen.run(300)
        assertEquals(volts, scope.channelList[0].range)
        assertEquals(brightness, display.brightness)
    }

    @Test
    fun aSetWithoutItsFileSaysSo() {
        settings(3)
        // With the name field left untouched, the save makes exactly one new file, named Auto_
        // followed by 14 digits.
        screen.tap(R.id.save_set_save_btn)
        val saved = storage.added().single()
        assertTrue(saved.name, saved.name.matches(Regex("Auto_\\d{14}\\.BrabeRa")))
        // The file is deleted while its row stays in the list, so the load finds no file.
        saved.delete()
        screen.row(R.id.save_set_list, R.id.item_save_set_local_name, saved.name.removeSuffix(".BrabeRa"))
            .findViewById<View>(R.id.item_save_set_btn).performClick()
        screen.run(200)
        assertEquals(screen.activity.getString(R.string.main_menu_userset_file_not_exist), FilesBench.toast())
    }

    @Test
    fun factoryResetReturnsTheSettingsToTheirDefaults() {
        changeSettings()
        // The zoom tab is opened first, so the graph-mode assert shows that the reset returns to
        // Normal.
        screen.tap(R.id.top_tab_zoom)
        settings(1)
        // Sub-tab 1 is factory reset, and this button carries it out.
        screen.tap(R.id.btn_do_adjust)
        assertEquals(scope.settings.indexOfVoltGearScale(1000), scope.channelList[0].range)
        assertEquals(indexOfTimeScale(TimeScale.T1us), scope.timebase.channelCount)
        assertEquals(GraphMode.Normal, RuntimeConfig.graphMode)
        // A newly built DisplayPreference supplies the default brightness to compare with.
        assertEquals(app.display.DisplayPreference().brightness, display.brightness)
    }
}
