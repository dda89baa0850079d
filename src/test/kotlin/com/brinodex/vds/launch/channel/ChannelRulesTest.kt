/*
 * Checks, on a bare AppCompatActivity in Demo mode, how ChannelListVM keeps the fourth channel's
 * volts/div index inside the scale table and how each probe ratio scales its label. @Before sets
 * the files dir, switches to demo and fixes the channel to volts with a 1X probe, so the labels
 * read in V. stopFlow() ends the flow after each test.
 */
package com.brinodex.vds.launch.channel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.scope.util.getVoltageLabel
import com.brinodex.instr.scope.ProbeLable
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The index clamps and ratio tables the channel menu rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class ChannelRulesTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A getter, so the channel is read after switchToDemo has run.
     */
    private val ch get() = ScopeManager.scopeInstrument.channelList[3]
    private lateinit var list: ChannelListVM

    @Before
    fun demo() {
        AppFiles.AppFilesDir = activity.filesDir
        ScopeManager.switchToDemo(activity)
        list = ViewModelProvider(activity)[ChannelListVM::class.java]
        list.channels[3].unitField.set(UnitType.V)
        list.channels[3].rangeField.set(ProbeLable.X1.config)
    }

    @After
    fun stop() = ScopeManager.stopFlow()

    @Test
    fun voltsPerDivIndexStaysWithinTheScaleTable() {
        val vm = list.channels[3]
        // 99 is past the top of the table, index 10, so the channel takes 10 (10V) and the field
        // is set back to 10.
        vm.scaleField.set(99)
        assertEquals(10, ch.range)
        assertEquals(10, vm.scaleField.get()) // the field takes back what the channel holds
        assertEquals("10V", ch.getVoltageLabel())
        // incrementScale reports false at the top and leaves the index unchanged; decrementScale
        // does the same at 0 below.
        assertFalse(list.incrementScale(3))
        assertEquals(10, ch.range)

        // -5 clamps to 0, the bottom of the table, which reads 5mV.
        vm.scaleField.set(-5)
        assertEquals(0, ch.range)
        assertEquals(0, vm.scaleField.get())
        assertEquals("5mV", ch.getVoltageLabel())
        assertFalse(list.decrementScale(3))
        assertEquals(0, ch.range)
        // Puts the index back to 7, which is 1 V/div.
        vm.scaleField.set(7)
    }

    @Test
    fun probeRatiosScaleTheVoltsPerDivLabel() {
        list.channels[3].scaleField.set(7) // 1 V/div with a 1X probe
        // Walks ProbeLable in declaration order, each ratio multiplying 1 V/div: the second gives
        // 10V and the last 10kV.
        val labels = ProbeLable.values().map {
            list.channels[3].rangeField.set(it.config)
            assertEquals(it.config.value, ch.normalSetting.value, 0.0)
            ch.getVoltageLabel()
        }
        assertEquals(listOf("1V", "10V", "20V", "50V", "100V", "200V", "500V", "1kV", "2kV", "5kV", "10kV"), labels)
        list.channels[3].rangeField.set(ProbeLable.X1.config)
    }
}
