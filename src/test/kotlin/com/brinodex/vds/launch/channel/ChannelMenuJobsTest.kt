package com.brinodex.vds.launch.channel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.scope.util.getVoltageLabel
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeLable
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.channel.vm.ChannelVM
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Issue 8, channel menu CH1-CH4 in Demo mode: the menu's view model (ChannelListVM, taken from the
 * activity's store as ChannelsMenuManager takes it) is set the way ChannelMenuView and
 * ChannelMenuController set it, and the instrument and the demo traces follow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class ChannelMenuJobsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val scope get() = ScopeManager.scopeInstrument
    private lateinit var channels: Array<ChannelVM>
    private var sub: ScopeCallback? = null
    private val frames = CopyOnWriteArrayList<Map<Int, ShortArray>>()

    @Before
    fun demo() {
        AppFiles.AppFilesDir = activity.filesDir
        ScopeManager.switchToDemo(activity)
        channels = ViewModelProvider(activity)[ChannelListVM::class.java].channels
        sub = scope.openMeasurement { e -> frames.add(e.frameWaveform.channels.associate { it.index to it.unit.adData.data }) }
    }

    @After
    fun stop() {
        sub?.notifyChanged()
        ScopeManager.stopFlow()
    }

    /** Waits for a frame made after this call and returns it. */
    private fun nextFrame(): Map<Int, ShortArray> {
        val n = frames.size
        val end = System.currentTimeMillis() + 3000
        while (frames.size < n + 2) {
            if (System.currentTimeMillis() > end) fail("no demo frame")
            Thread.sleep(20)
        }
        return frames.last()
    }

    private fun amplitude(wave: ShortArray) = (wave.max() - wave.min()) / 2

    @Test
    fun ch2OnAndOffFromTheMenuAddsAndRemovesItsTrace() {
        channels[1].displayOn.set(true)
        assertTrue(scope.channelList[1].isProbeEnabled)
        assertTrue(1 in nextFrame())

        channels[1].displayOn.set(false)
        assertFalse(scope.channelList[1].isProbeEnabled)
        assertFalse(1 in nextFrame())
        assertTrue(0 in nextFrame())

        // and back from the instrument side: the menu's switch follows
        scope.channelList[1].setEnabled(true)
        assertTrue(channels[1].displayOn.get())
        assertTrue(1 in nextFrame())
    }

    @Test
    fun couplingChosenInTheMenuReachesTheChannel() {
        channels[0].couplingList.set(Coupling.AC)
        assertEquals(Coupling.AC, scope.channelList[0].coupling3)
        channels[0].couplingList.set(Coupling.DC)
        assertEquals(Coupling.DC, scope.channelList[0].coupling3)
    }

    @Test
    fun probeRatioChangesTheVoltsPerDivLabel() {
        val ch = scope.channelList[0]
        channels[0].unitField.set(UnitType.V)
        channels[0].rangeField.set(ProbeLable.X1.config)
        channels[0].scaleField.set(7)
        assertEquals("1V", ch.getVoltageLabel())

        channels[0].rangeField.set(ProbeLable.X10.config)
        assertEquals(10.0, ch.normalSetting.value, 0.0)
        assertEquals("10V", ch.getVoltageLabel())

        // a current probe (unit A) is kept apart from the voltage probe
        channels[0].unitField.set(UnitType.A)
        channels[0].probeRatioList.set(ProbeLable.X100.config)
        assertEquals(UnitType.A, ch.unit)
        assertEquals(100.0, ch.altSetting.value, 0.0)
        assertEquals("100A", ch.getVoltageLabel())
        assertEquals(10.0, ch.normalSetting.value, 0.0)
        channels[0].unitField.set(UnitType.V)
        channels[0].rangeField.set(ProbeLable.X1.config)
    }

    @Test
    fun bandwidthLimitTagReachesTheChannel() {
        // ChannelMenuView's tags: "all" sets 0, "20M" sets 20; the channel's offset stays put
        val offset = scope.channelList[2].channelIndex
        channels[2].channelIndex.set(20)
        assertEquals(20, scope.channelList[2].bandwidth2)
        channels[2].channelIndex.set(0)
        assertEquals(0, scope.channelList[2].bandwidth2)
        assertEquals(offset, scope.channelList[2].channelIndex)
    }

    @Test
    fun invertFlipsTheChannelAndMirrorsItsTrigger() {
        val ch = scope.channelList[0]
        channels[0].reverseOn.set(false)
        scope.trigger.selectedChannel = 0
        scope.trigger.slopeSettings.slope = SlopeType.Raise
        val level = ch.channelIndex + 3
        scope.trigger.thresholds[0].index = level

        channels[0].reverseOn.set(true)
        assertTrue(ch.isInverted)
        assertEquals(SlopeType.Fall, scope.trigger.slopeSettings.slope)
        assertEquals(ch.channelIndex - 3, scope.trigger.thresholds[0].index)

        channels[0].reverseOn.set(false)
        assertFalse(ch.isInverted)
        assertEquals(SlopeType.Raise, scope.trigger.slopeSettings.slope)
        assertEquals(level, scope.trigger.thresholds[0].index)
    }

    @Test
    fun voltsPerDivUpAndDownReachTheChannelAndTheDemoTrace() {
        val list = ViewModelProvider(activity)[ChannelListVM::class.java]
        channels[0].displayOn.set(true)
        channels[0].scaleField.set(7)
        assertEquals(7, scope.channelList[0].range)
        assertTrue(amplitude(nextFrame().getValue(0)) in 990..1000)

        // the lower half of the scale label steps up (2 V/div): the demo sine halves on screen
        assertTrue(list.incrementScale(0))
        assertEquals(8, scope.channelList[0].range)
        nextFrame()
        assertTrue(amplitude(nextFrame().getValue(0)) in 490..500)

        assertTrue(list.decrementScale(0))
        assertEquals(7, scope.channelList[0].range)
        nextFrame()
        assertTrue(amplitude(nextFrame().getValue(0)) in 990..1000)
    }
}
