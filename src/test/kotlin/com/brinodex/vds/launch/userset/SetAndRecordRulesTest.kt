/*
 * Robolectric tests that drive the app screen from Demo mode through a settings set and a record
 * file. The first test saves a set and opens it as a zip. It checks that each plugin's entry and
 * the runtime entry match what the app serializes now, then loads the set back and checks that the
 * save format is kept. The second test writes a four-slot record file and collects every
 * measurement event through a subscription. It plays the record back and waits for the recorded
 * frame. The screen, the storage tracker and the subscriptions are released in stop.
 */
package com.brinodex.vds.launch.userset

import android.view.View
import android.widget.TextView
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.plugin.vdsSave.SaveFormat
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.row
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.view
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** What a settings set holds and restores, and how a record's frames map to channels; from the start in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class SetAndRecordRulesTest {
    private val screen = ScopeScreen()
    private val storage = FilesBench.Storage()
    /**
     * A getter rather than a stored value, so each read goes to the instrument that ScopeManager
     * holds at that moment.
     */
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager
    /**
     * Tests add the callbacks they open here, and stop calls notifyChanged on each one.
     * ScopeBench.close makes the same call on its own subscription.
     */
    private val subscriptions = mutableListOf<ScopeCallback>()

    @After
    fun stop() {
        // Callbacks are handled first, then the screen is closed, then the files this test created
        // are removed.
        subscriptions.forEach { it.notifyChanged() }
        screen.close()
        storage.clean()
    }

    @Test
    fun aSetHoldsEachPluginsSettingsAndTheRuntimeAndLoadingSkipsTheSaveSettings() {
        // The format is Csv when the set is saved and Wav when it is loaded, so the last assert
        // shows that loading did not restore it.
        plugins.savePlugin.saveFormat = SaveFormat.Csv
        // Menu tab 3, row 3 is the save/recall page, as the settings helper in UserSetJobsTest
        // lists it.
        screen.menuTab(3)
        screen.tapRow(R.id.userset_tab_recyclerView, 3)
        screen.view<TextView>(R.id.save_set_file_name).text = "B"
        screen.tap(R.id.save_set_save_btn)
        // The set is a zip named from the typed name plus ".BrabeRa". It has one entry per plugin
        // id and one runtime.json.
        ZipFile(File(PluginDataStore.defaultDir, "B.BrabeRa")).use { z ->
            plugins.plugins.forEach { (id, plugin) ->
                assertEquals(id, (plugin as com.brinodex.plugin.BasePlugin<*>).serializeConfig(), z.getInputStream(z.getEntry(id)).reader().readText())
            }
            // The expected runtime text is what prefManager.save writes into a memory buffer,
            // decoded as UTF-8, so the entry must match the current preferences exactly.
            val expected = java.io.ByteArrayOutputStream().also { ScopeManager.prefManager.save(it) }.toString("UTF-8")
            assertEquals(expected, z.getInputStream(z.getEntry("runtime.json")).reader().readText())
        }
        plugins.savePlugin.saveFormat = SaveFormat.Wav
        screen.row(R.id.save_set_list, R.id.item_save_set_local_name, "B").findViewById<View>(R.id.item_save_set_btn).performClick()
        // This gives the load time to finish before the format is read.
        screen.run(200)
        assertEquals(SaveFormat.Wav, plugins.savePlugin.saveFormat)
    }

    @Test
    fun onlyTheChannelsRecordedOnArePlayedAndTheFrameOffsetIsApplied() {
        // The two channels get different lengths (50 and 80) and different values (0, 7, 14… and
        // 0, -1, -2…), so each can be told apart in a pushed frame.
        val ch2 = ShortArray(50) { (it * 7).toShort() }
        val ch4 = ShortArray(80) { (-it).toShort() }
        // One frame with four slots: null for CH1 and CH3, and the same offset 40 on both recorded
        // channels.
        RecordFiles.write(File(PluginDataStore.recordDir, "Record_20240102030407.wav"),
            listOf(listOf(null, RecordFiles.Channel(ch2, horizontalOffset = 40), null, RecordFiles.Channel(ch4, horizontalOffset = 40))))
        // The callback appends while await polls, and a copy-on-write list gives lastOrNull a
        // stable snapshot.
        val pushed = CopyOnWriteArrayList<Map<Int, ShortArray>>()
        subscriptions += ScopeManager.scopeInstrument.openMeasurement { e ->
            pushed.add(e.frameWaveform.channels.associate { it.index to it.unit.adData.copy() })
        }
        screen.menuTab(5)
        screen.row(R.id.rv_playback, R.id.item_save_record_name, "Record_20240102030407").findViewById<View>(R.id.item_save_record_btn).performClick()
        // Demo frames are also pushed, so the wait is for a frame whose index-1 data equals ch2
        // exactly.
        val frame = FilesBench.await("a recorded frame") { pushed.lastOrNull { it[1]?.contentEquals(ch2) == true } }
        // Null slots produce no channel, so only indices 1 and 3 appear.
        assertEquals(setOf(1, 3), frame.keys)
        assertEquals(ch4.toList(), frame.getValue(3).toList())
        // The frames' offset of 40 must show up as a memory depth of 40.
        FilesBench.await("the frame's offset") { ScopeManager.scopeInstrument.timebase.memoryDepth.takeIf { it == 40L } }
    }
}
