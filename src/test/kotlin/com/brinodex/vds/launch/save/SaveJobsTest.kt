package com.brinodex.vds.launch.save

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.analysis.offset
import app.chart.ChannelColors
import app.reference2.ReferenceManager
import app.scope.util.voltagePerDivRaw
import com.brinodex.base.ChannelType
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.dialog
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.pickReference
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.view
import com.brinodex.vds.widget.ChannelBaseControlView
import com.brinodex.vds.widget.SaveWaveformDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Saving in Real mode from the start: the channel data comes from the device stand-in (:WAVeform:SAVe). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class SaveJobsTest {
    private val device = ScopeStandIn().apply { attach() }
    private val screen = ScopeScreen(R.id.btn_real)
    private val storage = FilesBench.Storage()
    /**
     * These are getters, not stored values: each access reads the current instrument, plugin
     * manager and name field afresh.
     */
    private val scope get() = ScopeManager.scopeInstrument
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager
    private val name get() = screen.view<TextView>(R.id.save_name_text)

    @After
    fun stop() {
        screen.close()
        device.detach()
        storage.clean()
    }

    /** Taps [button] (on the screen or in [on]) and waits for the result toast. */
    private fun save(button: Int, on: View = screen.activity.window.decorView): String {
        // The toast shown before the click is remembered so that a toast left over from an earlier
        // save is not taken as this save's result. The await loop runs the screen 20 ms at a time
        // until a different toast appears.
        val before = FilesBench.toast()
        on.findViewById<View>(button).performClick()
        return FilesBench.await("the save result") { screen.run(20); FilesBench.toast()?.takeIf { it != before } }
    }

    /**
     * The expected message is the success string with the file name put into it, for example
     * "engine.csv" or "R1".
     */
    private fun saved(message: String, file: String) = assertEquals(screen.activity.getString(R.string.msgSaveFileSuccess).format(file), message)

    @Test
    fun channel1AsCsvGetsTheHeaderAndVoltsAndASecondSaveTheNextCounter() {
        screen.menuTab(1)
        screen.tap(R.id.main_menu_save_type_csv)
        val first = name.text.toString()
        // The default name is six date digits (yyMMdd) followed by a four-digit counter.
        val day = SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date())
        assertTrue(first, first.matches(Regex("$day\\d{4}")))

        saved(save(R.id.save_file_save), "$first.csv")
        val lines = File(PluginDataStore.csvWaveDir, "$first.csv").readLines()
        assertEquals("ProID,Info,,time,Value,", lines[0])
        assertTrue(lines[2], lines[2].startsWith("Record Length,${device.sampleCount} Points,,"))
        assertTrue(lines[5], lines[5].startsWith("Source,CH1,,"))
        // The file holds the header line plus exactly one line per sample.
        assertEquals(device.sampleCount + 1, lines.size)
        // v = ((sample >> 7) - offset) * volts per division / pixels per division
        val ch1 = scope.channelList[0]
        // Worked example: a sample of 12800 shifted right by 7 gives 100. With a channelIndex of
        // 60, the difference of 40 is multiplied by voltagePerDivRaw and divided by 1e12. The
        // result must match column 4 of line i+1 within 1e-9.
        device.samples(0).forEachIndexed { i, sample ->
            assertEquals(((sample.toInt() shr 7) - ch1.channelIndex) * ch1.voltagePerDivRaw / 1e12, lines[i + 1].split(',')[4].toDouble(), 1e-9)
        }

        // The counter part is incremented and padded back to four digits, so a counter of 0009
        // gives 0010 after the same day's digits.
        val next = day + (first.takeLast(4).toInt() + 1).toString().padStart(4, '0')
        assertEquals(next, name.text.toString())
        save(R.id.save_file_save)
        assertTrue(File(PluginDataStore.csvWaveDir, "$next.csv").isFile)
    }

    @Test
    fun aTypedNameKeepsTheCounterAndAnExistingNameIsRefused() {
        screen.menuTab(1)
        screen.tap(R.id.main_menu_save_type_csv)
        val counted = name.text.toString()
        name.text = "engine"
        saved(save(R.id.save_file_save), "engine.csv")
        // After the save, the field shows the counted name again, unchanged, so the typed name did
        // not consume a counter value.
        assertEquals(counted, name.text.toString())
        val file = File(PluginDataStore.csvWaveDir, "engine.csv")
        val written = file.readText()
        name.text = "engine"
        // The second save under the same name returns the "name existed" message formatted with
        // the file name.
        assertEquals(screen.activity.getString(R.string.msgSaveNameExisted).format("engine.csv"), save(R.id.save_file_save))
        assertEquals(written, file.readText())
        // Only one file was added across both saves.
        assertEquals(listOf(file), storage.added())
    }

    @Test
    fun channel1AsWavReadsBackThroughTheReferenceReader() {
        screen.menuTab(1)
        screen.tap(R.id.main_menu_save_type_wav)
        // The path is built before saving because a save moves the name field on to the next
        // counter.
        val file = File(PluginDataStore.refWaveDir, "${name.text}.wav")
        save(R.id.save_file_save)
        // Only the first 12 bytes of the file are compared, against a fixed header sequence.
        assertArrayEquals(byteArrayOf(0x11, 0x04, 0x18, 0x20, 0x02, 0, 0, 0, 0x01, 0, 0, 0), file.readBytes().copyOf(12))
        assertArrayEquals(device.samples(0), plugins.referencePlugin.loadReferenceFile(file.path)!!.data.copy())
    }

    @Test
    fun aSavedWavPickedFromTheReferenceListLoadsIntoR1() {
        screen.menuTab(1)
        screen.tap(R.id.main_menu_save_type_wav)
        val file = File(PluginDataStore.refWaveDir, "${name.text}.wav")
        save(R.id.save_file_save)
        // Slot 0 is R1. Picking the file by its name without extension binds it, and the slot
        // keeps the absolute path.
        screen.pickReference(0, file.nameWithoutExtension)
        assertEquals(file.absolutePath, ReferenceManager.getInstance().getIndexInfo(0)!!.filePath)
        val r1 = screen.view<View>(R.id.ref_menu_r1)
        assertTrue(r1.findViewById<SwitchCompat>(R.id.ref_channel_switch).isChecked)
        assertTrue(r1.findViewById<TextView>(R.id.ref_channel_recall_name).text.contains(file.nameWithoutExtension))
    }

    /** First..last row of the frame where [c] is drawn (each of r, g, b within 24), the markers at the edges left out. */
    private fun rows(c: Int): IntRange = screen.frame().let { f ->
        val rows = (0 until f.height).filter { y -> (f.width / 10 until f.width * 9 / 10).any { x -> (0..16 step 8).all { Math.abs((f.getPixel(x, y) shr it and 255) - (c shr it and 255)) < 24 } } }
        // An empty range means the colour is not drawn anywhere, which lets a test assert that a
        // trace is hidden.
        if (rows.isEmpty()) IntRange.EMPTY else rows.first()..rows.last()
    }

    /** One finger dragged on the surface from (x, [y]) to (x, [toY]) in 4 steps. */
    private fun drag(y: Int, toY: Int, x: Int = screen.surface.width / 2) {
        for (i in 0..5) {
            // There are six events: DOWN at i 0, MOVEs at i 1 to 4 and UP at i 5. minOf keeps the
            // UP at toY. For example, y 900 to 700 moves through 850, 800, 750 and 700.
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            screen.surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), (y + (toY - y) * minOf(i, 4) / 4).toFloat(), 0))
        }
        screen.run(400)
    }

    @Test
    fun channel1ToReferenceSlot1WritesRef1DrawnWhereCh1WasAndADragMovesIt() {
        // the live timebase chosen from the scale list: 2 us/div
        val scale = screen.view<View>(R.id.btn_scale)
        // DOWN then UP on the scale button opens its list of timebase labels.
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 5f, 5f, 0))
        screen.run(300)
        val list = screen.view<ViewGroup>(R.id.scale_list)
        val labels = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // The assertion fails with the shown labels if "2us" is missing, before a click at index
        // -1 could happen.
        list.getChildAt(labels.indexOf("2us").also { assertTrue(labels.toString(), it >= 0) }).performClick()
        screen.run(800)
        // CH1's rows are taken before saving, so R1 can be compared with where CH1 was drawn.
        val ch1 = rows(Color.YELLOW)
        screen.menuTab(1)
        saved(save(R.id.save_ref_1), "R1")
        // Saving to slot 1 writes Ref1.wav in the default reference directory.
        val ref = plugins.referencePlugin.loadReferenceFile(File(PluginDataStore.refDefaultDir, "Ref1.wav").path)!!
        assertArrayEquals(device.samples(0), ref.data.copy())
        // the saved slot is bound and shown; the user turns R1 off and on in the reference menu
        screen.view<ChannelBaseControlView>(R.id.channel_menu_ref_control).channelSwitchTv.performClick()
        val r1 = screen.view<View>(R.id.ref_menu_r1).findViewById<SwitchCompat>(R.id.ref_channel_switch)
        val purple = ChannelColors.getColorForChannel(ChannelType.Ref1)
        assertTrue(r1.isChecked)
        r1.performClick()
        screen.run(400)
        // With R1 switched off, no purple rows remain in the frame.
        assertEquals(IntRange.EMPTY, rows(purple))
        r1.performClick()
        screen.run(400)
        val refs = ReferenceManager.getInstance()
        assertTrue(refs.isChannelEnabled(0))
        val drawn = rows(purple)
        // Drawn from the same samples at the same timebase, R1 must span CH1's rows within 3 px at
        // both ends.
        assertEquals(ch1.first.toDouble(), drawn.first.toDouble(), 3.0)
        assertEquals(ch1.last.toDouble(), drawn.last.toDouble(), 3.0)

        // R1 is the selected channel: dragging up on the empty lower part of the screen raises its offset
        val offset = refs.getEntity(0)!!.offset
        val h = screen.surface.height
        // The finger moves up by a fifth of the surface height, from 90% to 70% of it.
        drag(h * 9 / 10, h * 7 / 10)
        assertTrue(refs.getEntity(0)!!.offset > offset)
        // selected, R1 shows the timebase it was saved with
        assertEquals("2us", screen.text(R.id.btn_scale))
        // The trace follows the drag. For a height of 1000, the drag goes from 900 to 700, and
        // R1's top row must rise by 200 within 10 px.
        assertEquals((drawn.first - h / 5).toDouble(), rows(purple).first.toDouble(), 10.0)
    }

    @Test
    fun quickSaveWritesOneFilePerAnalogChannel() {
        // The format is set on the plugin directly and all channels are enabled, so one file per
        // analog channel is expected.
        plugins.savePlugin.saveFormat = com.brinodex.plugin.vdsSave.SaveFormat.Wav
        scope.channelList.items.forEach { it.setEnabled(true) }
        screen.tap(R.id.btn_quick_save)
        // The quick-save dialog's button is clicked inside the dialog's own view. The toast holds
        // one success line per file.
        val message = save(R.id.bt_save_current_waveform, screen.dialog<SaveWaveformDialog>())

        // Only files added to the reference wave directory count. There must be four.
        val files = storage.added().filter { it.parentFile == PluginDataStore.refWaveDir }
        assertEquals(4, files.size)
        assertEquals(files.map { screen.activity.getString(R.string.msgSaveFileSuccess).format(it.name) }, message.trim().lines())
        // The files are matched to channels by their order in storage.added(), so the i-th file
        // must hold channel i's samples.
        files.forEachIndexed { ch, file ->
            assertArrayEquals(device.samples(ch), plugins.referencePlugin.loadReferenceFile(file.path)!!.data.copy())
        }
    }
}
