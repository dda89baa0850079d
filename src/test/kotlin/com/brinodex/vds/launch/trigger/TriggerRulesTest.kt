/*
 * Checks the limits and tables the trigger view models apply before writing to the shared
 * instrument in Demo mode. It covers the level clamp, wrapping of the source through four
 * channels, the holdoff and pulse-width ranges, the sample-rate index each baud rate picks, and
 * hex padding. Setup switches to Demo, takes both view models from the activity's store, then
 * selects Edge with no decode selection. Teardown stops the flow.
 */
package com.brinodex.vds.launch.trigger

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel
import com.brinodex.vds.launch.trigger.vm.UserTriggerType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The clamps, tables and hex padding the trigger pages rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class TriggerRulesTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val scope get() = ScopeManager.scopeInstrument
    private lateinit var triggerVM: TriggerViewModel
    private lateinit var levelVM: TriggerDetailViewModel

    @Before
    fun demo() {
        AppFiles.AppFilesDir = activity.filesDir
        ScopeManager.switchToDemo(activity)
        triggerVM = ViewModelProvider(activity)[TriggerViewModel::class.java]
        levelVM = ViewModelProvider(activity)[TriggerDetailViewModel::class.java]
        // With Edge and NoneSelection, holdoff writes go to the selected channel's threshold,
        // which the level test relies on.
        triggerVM.userTriggerType.set(UserTriggerType.Edge)
        levelVM.levelMode.set(DecodeSelection.NoneSelection)
    }

    @After
    fun stop() = ScopeManager.stopFlow()

    @Test
    fun levelStaysOnTheScreenAndSourcesWrapAroundFourChannels() {
        levelVM.sourceIndex.set(0)
        // 400 is clamped to 250 and -400 to -250. At the floor, adjustHoldoff(-30) leaves -250,
        // and then +100 gives -150.
        levelVM.holdoff.set(400)
        assertEquals(250, scope.trigger.thresholds[0].index)
        levelVM.holdoff.set(-400)
        assertEquals(-250, scope.trigger.thresholds[0].index)
        levelVM.adjustHoldoff(-30)
        assertEquals(-250, scope.trigger.thresholds[0].index)
        levelVM.adjustHoldoff(100)
        assertEquals(-150, scope.trigger.thresholds[0].index)

        val bar = TriggerLevelView(activity)
        bar.triggerLevelVM = levelVM
        bar.bind()
        val up = bar.findViewById<ImageView>(R.id.trigger_source_up)
        val down = bar.findViewById<ImageView>(R.id.trigger_source_down)
        // Up lowers the index and down raises it, both wrapping over four channels: 0 goes to 3
        // (up), back to 0 (down), then 1 and 2 (down, down), then 1 (up).
        up.performClick()
        assertEquals(3, scope.trigger.selectedChannel)
        down.performClick()
        assertEquals(0, scope.trigger.selectedChannel)
        down.performClick()
        down.performClick()
        assertEquals(2, scope.trigger.selectedChannel)
        up.performClick()
        assertEquals(1, scope.trigger.selectedChannel)
    }

    @Test
    fun holdoffAndPulseWidthStayWithinTheirRanges() {
        val common = triggerVM.levelViewModel
        assertEquals(100L, common.minDuration)
        assertEquals(10_000_000_000L, common.maxDuration)
        // The duration is clamped to 100..10_000_000_000 before it reaches holdoff; syncFromModel
        // then reads the clamped value back into the field.
        common.duration.set(50L)
        assertEquals(100L, scope.trigger.holdoff)
        common.duration.set(20_000_000_000L)
        assertEquals(10_000_000_000L, scope.trigger.holdoff)
        common.syncFromModel()
        assertEquals(10_000_000_000L, common.duration.get())
        common.duration.set(200L)

        val pulse = triggerVM.timingViewModel
        assertEquals(30L, pulse.getSecondLiMit())
        assertEquals(10_000_000_000L, pulse.getFirstLimit())
        // The pulse width minimum is getSecondLiMit (30) and the maximum getFirstLimit, so 1
        // becomes 30.
        pulse.durationValue.set(1L)
        assertEquals(30L, scope.trigger.timeTrigger.pulseWidth)
        pulse.durationValue.set(20_000_000_000L)
        assertEquals(10_000_000_000L, scope.trigger.timeTrigger.pulseWidth)
    }

    /** The timebase index a baud picks while the bus is on. */
    private fun BusTriggerViewModel.timebaseFor(can: Boolean, index: Int, custom: Long = 0): Int {
        // A custom rate first switches to Custom and then sets the rate; a common rate sets the
        // divisor before switching to Common. Either way, the index read back is
        // scope.timebase.channelCount.
        val baud = if (can) canBaud else linBaud
        if (custom > 0) {
            setBaudType(baud, BaudType.Custom)
            setBaudRate(baud, custom)
        } else {
            setBaudDivisor(baud, index)
            setBaudType(baud, BaudType.Common)
        }
        return scope.timebase.channelCount
    }

    @Test
    fun baudRatesPickTheSampleRateIndex() {
        triggerVM.userTriggerType.set(UserTriggerType.S1Bus)
        val bus = triggerVM.bus1ViewModel
        bus.switchEnabled.set(true)
        // Faster bauds pick lower indexes: CAN 500k gives 12 and a typed 5M gives 9; LIN 2.4k
        // gives 19.
        bus.busType.set(BusType.CAN)
        // 50k 62.5k 83.3k 100k 125k 250k 500k 800k 1M, then 2M and 5M typed in
        assertEquals(listOf(15, 15, 15, 14, 14, 13, 12, 12, 11, 10, 9),
            (0..8).map { bus.timebaseFor(true, it) } + listOf(2_000_000L, 5_000_000L).map { bus.timebaseFor(true, 9, it) })

        bus.busType.set(BusType.LIN)
        // 2.4k 9.6k 19.2k, then 50k typed in
        assertEquals(listOf(19, 18, 17, 15), (0..2).map { bus.timebaseFor(false, it) } + bus.timebaseFor(false, 3, 50_000L))

        // a bus that is off keeps its baud and leaves the timebase alone
        bus.switchEnabled.set(false)
        // While the bus is off, the timebase keeps 15 from the 50k LIN rate, yet the 2400 baud
        // still reaches subChannel.
        assertEquals(15, bus.timebaseFor(false, 0))
        assertEquals(2400L, scope.acquisition.subChannel.linSettings.getBaudRate())
    }

    @Test
    fun hexEntriesArePaddedOrCutToTheFieldWidthAndGroupedInBytes() {
        val bus = triggerVM.bus1ViewModel
        // Left-pads with zeros to the width in hex digits, or keeps the last width digits, then
        // groups in twos from the left: "12345" with width 3 keeps "345" and shows "34 5". An
        // empty entry gives all zeros, and width 0 gives an empty string.
        assertEquals("00 7F", bus.padToWidth("7F", 4))
        assertEquals("00 00 01 AF", bus.padToWidth("1AF", 8))
        assertEquals("34 5", bus.padToWidth("12345", 3))
        assertEquals("00 00 00 00", bus.padToWidth("", 8))
        assertEquals("", bus.padToWidth("AB", 0))
    }
}
