package com.brinodex.vds.launch.measure

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.dialog
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Measure jobs on the demo sine, added by taps on Menu > Measure: 312.5 mV peak to peak, a period
 * of 250 samples of 0.4 us (10 kHz), the same phase on every channel. At the start's 1 V/div the
 * sine is too small to find its edges ("?").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class MeasureJobsTest {
    private val screen = ScopeScreen()

    @After
    fun stop() = screen.close()

    private fun box(): List<String> {
        screen.activity.window.decorView.let { it.measure(1920 or 0x40000000, 1080 or 0x40000000); it.layout(0, 0, 1920, 1080) }
        val rv = screen.activity.findViewById<RecyclerView>(R.id.measure_box_recyclerView)
        return (0 until rv.childCount).map { i ->
            val v = rv.getChildAt(i)
            v.findViewById<TextView>(R.id.measure_type_text_title).text.toString() + v.findViewById<TextView>(R.id.measure_type_text_value).text
        }
    }

    /**
     * A tap on the channel's marker at the surface's left edge ([marker]: CH1 190, CH2 380) selects
     * it, and two fingers spreading vertically step its scale down, a step each 50 px, to 100 mV/div
     * (the scope may keep its scales between the tests of a class). The first finger lands below
     * the traces, where it selects none.
     */
    private fun to100mV(channel: Int, marker: Int) {
        screen.drag(20 to marker, 20 to marker, 0)
        val steps = ScopeManager.scopeInstrument.channelList[channel].range - 4
        if (steps > 0) screen.pinch(listOf(500 to 860, 500 to 760), listOf(500 to 860 + 25 * steps, 500 to 760 - 25 * steps))
    }

    /** Tiles of the Measure page: 1 Frequency, 4 Delay, 12 Phase, 13 Pk-Pk. */
    private fun tile(position: Int) = screen.tapRow(R.id.measure_type_rv, position)

    /** The Measure page's channel radio (the source stays chosen between the tests of a class). */
    private fun source(radio: Int) {
        screen.view<View>(R.id.measure_channel_rg).findViewById<View>(radio).performClick()
        screen.run(200)
    }

    @Test
    fun frequencyAndVppOnCh1FollowTheSine() {
        to100mV(0, 190)
        screen.menuTab(0)
        source(R.id.channel1_rb)
        tile(1)
        tile(13)
        source(R.id.channel3_rb)
        tile(1)
        assertTrue(screen.runUntil(5000) { box().none { it.endsWith("----") } })
        val (frequency, vpp, ch3) = box()
        assertEquals("Frequency:10.00kHz", frequency)
        assertEquals("Pk-Pk:312.5mV", vpp)
        // CH3 left at 1 V/div
        assertEquals("Frequency:?", ch3)
        // CH3 turned off at its button (the first tap opens its menu): no signal to measure
        repeat(2) { screen.tap(R.id.channel_menu_ch3); screen.run(600) }
        assertTrue(screen.runUntil(3000) { box()[2] == "Frequency:-" })
    }

    private fun pick(dialog: View, radio: Int) {
        dialog.findViewById<View>(radio).performClick()
        dialog.findViewById<View>(R.id.select_ok).performClick()
        screen.run(200)
    }

    /** "400.0ns" -> 4.0E-7 */
    private fun seconds(text: String): Double {
        val m = Regex("(-?[0-9.]+)([pnum]?)s").find(text)!!
        return m.groupValues[1].toDouble() * mapOf("p" to 1e-12, "n" to 1e-9, "u" to 1e-6, "m" to 1e-3, "" to 1.0)[m.groupValues[2]]!!
    }

    @Test
    fun delayAndPhaseCh1ToCh2MatchTheGenerator() {
        to100mV(0, 190)
        to100mV(1, 380)
        screen.menuTab(0)
        source(R.id.channel1_rb)
        tile(4)
        pick(screen.dialog<MeasureDelayDialog>(), R.id.delay_second_channel_ch2)
        tile(12)
        pick(screen.dialog<PhaseSelectFragment>(), R.id.phase_second_channel_ch2)
        // until a result set that holds the new item arrives, the box reads "-" for it
        fun degrees(phase: String) = phase.removePrefix("Phase:").removeSuffix("°").toDoubleOrNull()
        assertTrue(screen.runUntil(5000) { box().let { it.size == 2 && !it[0].endsWith("----") && degrees(it[1]) != null } })
        val (delay, phase) = box()
        // both channels carry the same sine: no delay, 0 (360) degrees, within one sample (0.4 us, 1.44°)
        assertTrue(delay, delay.startsWith("Delay:") && Math.abs(seconds(delay)) < 4.01e-7)
        val degrees = degrees(phase)!!
        assertTrue(phase, phase.startsWith("Phase:") && Math.min(Math.abs(degrees), Math.abs(360 - degrees)) <= 1.44)
    }

    @Test
    fun channelRadioChoosesTheSourceRemoveOneAndClearAllEmptyTheBox() {
        to100mV(0, 190)
        screen.menuTab(0)
        source(R.id.channel1_rb)
        tile(1)
        tile(13)
        assertTrue(screen.runUntil(5000) { box() == listOf("Frequency:10.00kHz", "Pk-Pk:312.5mV") })
        // the channel radio (CH2) sets the measure source and leaves the measurements alone
        source(R.id.channel2_rb)
        assertEquals(1, ScopeManager.vdsInstrument.pluginManager.measurePlugin.getSource())
        screen.run(700)
        assertEquals(listOf("Frequency:10.00kHz", "Pk-Pk:312.5mV"), box())
        // a tap on a chosen measurement in the page's list removes it
        screen.tapRow(R.id.measure_type_select_recyclerView, 1)
        assertTrue(screen.runUntil(3000) { box() == listOf("Frequency:10.00kHz") })
        screen.tap(R.id.clear_all)
        screen.run(1300)
        assertEquals(emptyList<String>(), box())
        assertEquals(0, ScopeManager.vdsInstrument.pluginManager.measurePlugin.getItemCount())
    }
}
