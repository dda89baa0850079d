package com.brinodex.vds.launch.measure

import android.view.View
import android.widget.RadioButton
import app.dialog.BaseDialogFragment
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.result.MeasureTypeHorizontal
import com.brinodex.measure.result.MeasureTypeVertical
import com.brinodex.vds.launch.ScopeScreen
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.launch.scope.ScopeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Measure jobs on the demo sine: 1000 ADC counts (6400 a division) at 1 V/div, a period of 250
 * samples of 0.4 us (10 kHz), the same phase on every channel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class MeasureJobsTest {
    private val screen = ScopeScreen()
    private val scope = ScopeManager.scopeInstrument
    private val vm = ViewModelProvider(screen.activity).get(MeasureDelayViewModel::class.java)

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

    @Test
    fun frequencyAndVppOnCh1FollowTheSine() {
        // 100 mV/div: the same signal, ten times taller on screen
        scope.channelList[0].setOffset(4)
        scope.channelList[2].setEnabled(false)
        vm.addSelectData(MeasureItemChannel(0, MeasureTypeHorizontal.Frequency))
        vm.addSelectData(MeasureItemChannel(0, MeasureTypeVertical.VoltagePeakToPeak))
        vm.addSelectData(MeasureItemChannel(2, MeasureTypeHorizontal.Frequency))
        screen.runUntil(5000) { box()[0] != "Frequency:----" }
        // 2000 counts of 100 mV/6400 = 31.25 mV a count; CH3 is off and not measured
        assertEquals(listOf("Frequency:10.00kHz", "Pk-Pk:312.5mV", "Frequency:-"), box())
    }

    private fun showAndPick(dialog: BaseDialogFragment, pick: Int) {
        // raised as MainActivityFragments.showMeasure / showMeasureStats raise them
        dialog.showAt(400, 450, screen.activity.supportFragmentManager, "MainActivity")
        screen.run(50)
        dialog.requireView().findViewById<RadioButton>(pick).performClick()
        dialog.requireView().findViewById<View>(R.id.select_ok).performClick()
        screen.run(50)
    }

    /** "400.0ns" -> 4.0E-7 */
    private fun seconds(text: String): Double {
        val m = Regex("(-?[0-9.]+)([pnum]?)s").find(text)!!
        return m.groupValues[1].toDouble() * mapOf("p" to 1e-12, "n" to 1e-9, "u" to 1e-6, "m" to 1e-3, "" to 1.0)[m.groupValues[2]]!!
    }

    @Test
    fun delayAndPhaseCh1ToCh2MatchTheGenerator() {
        scope.channelList[0].setOffset(4)
        scope.channelList[1].setOffset(4)
        // the Delay and Phase tiles set the source before they raise their dialogs
        vm.timeState.sourceIndex = 0
        showAndPick(MeasureDelayDialog(), R.id.delay_second_channel_ch2)
        vm.dutyState.sourceIndex = 0
        showAndPick(PhaseSelectFragment(), R.id.phase_second_channel_ch2)
        assertTrue(screen.runUntil(5000) { box().none { it.endsWith("----") } })
        val (delay, phase) = box()
        // both channels carry the same sine: no delay, 0 (360) degrees, within one sample (0.4 us, 1.44°)
        assertTrue(delay, delay.startsWith("Delay:") && Math.abs(seconds(delay)) < 4.01e-7)
        val degrees = phase.removePrefix("Phase:").removeSuffix("°").toDouble()
        assertTrue(phase, phase.startsWith("Phase:") && Math.min(Math.abs(degrees), Math.abs(360 - degrees)) <= 1.44)
    }

    @Test
    fun channelRadioChoosesTheSourceAndClearAllEmptiesTheBox() {
        scope.channelList[0].setOffset(4)
        vm.addSelectData(MeasureItemChannel(0, MeasureTypeHorizontal.Frequency))
        screen.runUntil(5000) { box() == listOf("Frequency:10.00kHz") }
        // the channel radio (CH2) sets the measure source and leaves the measurements alone
        vm.setDelayIndex(1)
        assertEquals(1, ScopeManager.vdsInstrument.pluginManager.measurePlugin.getSource())
        assertEquals(1, vm.measureSource)
        screen.run(700)
        assertEquals(listOf("Frequency:10.00kHz"), box())
        // Clear all on the Measure page, the Menu tab's first
        screen.activity.findViewById<RecyclerView>(R.id.top_tab_recycleview).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        screen.run(200)
        screen.tap(R.id.clear_all)
        screen.run(1300)
        assertEquals(emptyList<String>(), box())
        assertEquals(0, ScopeManager.vdsInstrument.pluginManager.measurePlugin.getItemCount())
    }
}
