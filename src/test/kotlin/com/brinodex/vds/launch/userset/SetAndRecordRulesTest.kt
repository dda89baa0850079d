package com.brinodex.vds.launch.userset

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.plugin.vdsSave.SaveFormat
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.launch.userset.vm.FileSaveViewModel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a settings set holds and restores, and how a record's frames map to channels. */
@RunWith(RobolectricTestRunner::class)
class SetAndRecordRulesTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var storage: FilesBench.Storage
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager
    private val subscriptions = mutableListOf<ScopeCallback>()

    @Before
    fun start() {
        activity = FilesBench.activity()
        storage = FilesBench.Storage()
        FilesBench.demo(activity)
    }

    @After
    fun stop() {
        subscriptions.forEach { it.notifyChanged() }
        ViewModelProvider(activity)[ChannelSettingsViewModel::class.java].reset()
        ScopeManager.stopFlow()
        storage.clean()
    }

    @Test
    fun aSetHoldsEachPluginsSettingsAndTheRuntimeAndLoadingSkipsTheSaveSettings() {
        val sets = ViewModelProvider(activity)[FileSaveViewModel::class.java]
        plugins.savePlugin.saveFormat = SaveFormat.Csv
        sets.saveSet("B.BrabeRa")
        val zip = File(PluginDataStore.defaultDir, "B.BrabeRa")
        ZipFile(zip).use { z ->
            plugins.plugins.forEach { (id, plugin) ->
                assertEquals(id, (plugin as com.brinodex.plugin.BasePlugin<*>).serializeConfig(), z.getInputStream(z.getEntry(id)).reader().readText())
            }
            val runtime = z.getInputStream(z.getEntry("runtime.json")).reader().readText()
            val expected = java.io.ByteArrayOutputStream().also { ScopeManager.prefManager.save(it) }.toString("UTF-8")
            assertEquals(expected, runtime)
        }
        assertEquals(listOf("B"), sets.getSaveSetNames().map { it.name })

        plugins.savePlugin.saveFormat = SaveFormat.Wav
        sets.checkAndSave("B.BrabeRa") { throw AssertionError("the set exists") }
        assertEquals(SaveFormat.Wav, plugins.savePlugin.saveFormat)
    }

    @Test
    fun onlyTheChannelsRecordedOnArePlayedAndTheFrameOffsetIsApplied() {
        val file = File(PluginDataStore.recordDir, "Record_20240102030407.wav")
        val ch2 = ShortArray(50) { (it * 7).toShort() }
        val ch4 = ShortArray(80) { (-it).toShort() }
        RecordFiles.write(file, listOf(listOf(null, RecordFiles.Channel(ch2, horizontalOffset = 40), null, RecordFiles.Channel(ch4, horizontalOffset = 40))))
        ViewModelProvider(activity)[ChannelSettingsViewModel::class.java].exportToFile(activity, file.path, activity, {}, {})
        Thread.sleep(100) // the demo generator's last frame has gone by
        val pushed = CopyOnWriteArrayList<Map<Int, ShortArray>>()
        subscriptions += ScopeManager.scopeInstrument.openMeasurement { e ->
            pushed.add(e.frameWaveform.channels.associate { it.index to it.unit.adData.copy() })
        }
        val frame = FilesBench.await("a frame") { pushed.firstOrNull() }
        assertEquals(setOf(1, 3), frame.keys)
        assertEquals(ch2.toList(), frame.getValue(1).toList())
        assertEquals(ch4.toList(), frame.getValue(3).toList())
        FilesBench.await("the frame's offset") { ScopeManager.scopeInstrument.timebase.memoryDepth.takeIf { it == 40L } }
    }
}
