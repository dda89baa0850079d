package com.brinodex.vds.launch.trigger

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.scale.TriggerScaleRulerFragment
import app.radix.keyboard.RadixKeyboardFragment
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel
import com.brinodex.vds.launch.trigger.vm.UserTriggerType
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * In Demo mode: the trigger pages and view models built as TriggerPage, ChannelsMenuManager
 * and TriggerMenuPanel build them (the activity is the view model store), their settings reaching
 * the instrument's trigger and decode buses.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class TriggerMenuJobsTest {
    private val screen = ScopeScreen()
    private val activity = screen.activity
    private val scope get() = ScopeManager.scopeInstrument
    private lateinit var triggerVM: TriggerViewModel
    private lateinit var levelVM: TriggerDetailViewModel
    private var sub: ScopeCallback? = null

    @Before
    fun demo() {
        triggerVM = ViewModelProvider(activity)[TriggerViewModel::class.java]
        levelVM = ViewModelProvider(activity)[TriggerDetailViewModel::class.java]
    }

    @After
    fun stop() {
        sub?.notifyChanged()
        screen.close()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()

    private fun tap(id: Int) = screen.tap(id)

    @Test
    fun edgeSourceSlopeAndLevelSetFromTheTriggerTab() {
        tap(R.id.tv_trg) // the top strip's trigger summary opens the Trigger tab
        val tabs = screen.activity.findViewById<RecyclerView>(R.id.trigger_type_recyclerView)
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Edge
        screen.run(200)
        assertEquals(ScopeTriggerType.Edge, scope.trigger.type)
        tap(R.id.main_menu_trigger_edge_source_ch2)
        tap(R.id.main_menu_trigger_edge_slope_fail)
        tap(R.id.main_menu_trigger_edge_coupling_ac)
        assertEquals(1, scope.trigger.selectedChannel)
        assertEquals(SlopeType.Fall, scope.trigger.slopeSettings.slope)
        assertEquals(ScopeTriggerCoupling.AC, scope.trigger.coupling)

        // the level bar beside the surface, dragged up by a tenth of its height: one division,
        // 1 V at CH2's 1 V/div
        val level = scope.trigger.thresholds[1]
        val index = level.index
        val bar = screen.activity.findViewById<TriggerLevelView>(R.id.trigger_bar)
        val x = bar.width - 10f
        fun touch(action: Int, y: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, bar.height / 2f)
        touch(MotionEvent.ACTION_MOVE, bar.height * 0.4f)
        touch(MotionEvent.ACTION_UP, bar.height * 0.4f)
        screen.run(300)
        assertEquals(index + 50, level.index)
        // 50 px a division above CH2's zero, 1 V/div
        assertEquals((level.index - scope.channelList[1].channelIndex) / 50 * 1e12, level.voltage, 1e10) // pV
        // the summary: source 2 and the level's label
        val summary = screen.activity.findViewById<View>(R.id.tv_trg)
        assertEquals("2", summary.findViewById<TextView>(R.id.trigger_top_info_source).text.toString())
        assertEquals(levelVM.valueLabel.get(), summary.findViewById<TextView>(R.id.trigger_top_info_tv).text.toString())
        assertEquals("${level.voltage.toLong() / 1_000_000_000_000}V", levelVM.valueLabel.get())
    }

    @Test
    fun holdoffSetOnTheCommonPageReachesTheTrigger() {
        triggerTab(0)
        tap(R.id.main_menu_trigger_mode_normal)
        assertEquals(ScopeTriggerModifier.Normal, scope.trigger.modifier)
        val label = activity.findViewById<TextView>(R.id.main_menu_trigger_hold_off_time_value)
        assertEquals("200.0ns", label.text.toString())
        // the ruler dragged left ten ticks of 100 ns
        assertEquals("1200.0ns", dragRuler(R.id.main_menu_trigger_hold_off_time_value, -80f))
        assertEquals(1200L, scope.trigger.holdoff)
        assertEquals("1.2us", label.text.toString())
        tap(R.id.main_menu_trigger_mode_auto)
    }

    /** Opens the Trigger tab from the top strip's summary and its page at [tab]. */
    private fun triggerTab(tab: Int) {
        tap(R.id.tv_trg)
        activity.findViewById<RecyclerView>(R.id.trigger_type_recyclerView).findViewHolderForAdapterPosition(tab)!!.itemView.performClick()
        screen.run(200)
    }

    /** Taps [value], drags the ruler dialog it opens by [dx] px; the dialog's value text. */
    private fun dragRuler(value: Int, dx: Float): String {
        tap(value)
        val ruler = activity.supportFragmentManager.fragments.filterIsInstance<TriggerScaleRulerFragment>().last().requireView()
        val large = ruler.findViewById<View>(R.id.topViewScaleLarge)
        fun touch(action: Int, t: Long, x: Float) = large.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 30f, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 200f)
        touch(MotionEvent.ACTION_MOVE, 1000, 200f + dx)
        touch(MotionEvent.ACTION_UP, 2000, 200f + dx)
        screen.run(200)
        return ruler.findViewById<TextView>(R.id.value_display).text.toString()
    }

    @Test
    fun pulseConditionPolarityAndWidthAreHeld() {
        triggerTab(2)
        assertEquals(ScopeTriggerType.Pulse, scope.trigger.type)
        tap(R.id.main_menu_trigger_pulse_condition_greater)
        tap(R.id.main_menu_trigger_pulse_polarity_negative)
        assertEquals(TimeCondition.MoreThan, scope.trigger.timeTrigger.condition)
        assertEquals(Polarity.Negative, scope.trigger.timeTrigger.polarity)
        assertEquals(100L, scope.trigger.timeTrigger.pulseWidth)
        // the ruler dragged left ten ticks of 100 ns
        assertEquals("1100.0ns", dragRuler(R.id.main_menu_trigger_pulse_time_value, -80f))
        assertEquals(1100L, scope.trigger.timeTrigger.pulseWidth)
        assertEquals("1.1us", activity.findViewById<TextView>(R.id.main_menu_trigger_pulse_time_value).text.toString())
    }

    @Test
    fun canTriggerOnS1TakesBaudConditionAndAHexIdFromTheRadixKeyboard() {
        // S1 taps (one each half second): the first turns bus 1 on, the second opens its page; the type
        // chosen there reaches bus 1 whatever the trigger (the device's commands: RealStartJobsTest)
        repeat(2) { tap(R.id.decode_menu_s1); screen.run(600) }
        val can = scope.acquisition.subChannel
        assertTrue(can.isEnabled)
        (activity.findViewById<ViewGroup>(R.id.bus_type_tf).getChildAt(BusType.CAN.ordinal)).performClick()
        screen.run(200)
        assertEquals(BusType.CAN, can.busType)
        tap(R.id.bus_can_baud_500000)
        assertEquals(500_000L, can.canSettings.getBaudRate())

        triggerTab(3)
        assertEquals(ScopeTriggerType.S1, scope.trigger.type)
        activity.findViewById<RecyclerView>(R.id.main_menu_trigger_can_condition).findViewHolderForAdapterPosition(CANWhen.DataID.ordinal)!!.itemView.performClick()
        screen.run(200)
        assertEquals(CANWhen.DataID, can.canSettings.when2)

        // the ID typed in hex on the radix keyboard the ID field opens
        tap(R.id.main_menu_trigger_can_id_value)
        val keys = activity.supportFragmentManager.fragments.filterIsInstance<RadixKeyboardFragment>().last().requireView()
        // a dot is no hex digit: its key is off
        assertFalse(keys.findViewById<View>(R.id.radix_keyboard_dot).isEnabled)
        // nine digits: the ninth is refused, eight fit the ID
        listOf(1, 2, 3, 4, 5, 6, 7, 0xA, 0xF).forEach { click(keys, keyIds[it]) }
        click(keys, R.id.radix_keyboard_ok)
        screen.run(200)
        assertEquals("1234567A", can.canSettings.sampleValue)
        assertEquals("12 34 56 7A", activity.findViewById<TextView>(R.id.main_menu_trigger_can_id_value).text.toString())
    }

    private val keyIds = listOf(R.id.radix_keyboard_txt0, R.id.radix_keyboard_txt1, R.id.radix_keyboard_txt2, R.id.radix_keyboard_txt3,
        R.id.radix_keyboard_txt4, R.id.radix_keyboard_txt5, R.id.radix_keyboard_txt6, R.id.radix_keyboard_txt7, R.id.radix_keyboard_txt8,
        R.id.radix_keyboard_txt9, R.id.radix_keyboard_txtA, R.id.radix_keyboard_txtB, R.id.radix_keyboard_txtC, R.id.radix_keyboard_txtD,
        R.id.radix_keyboard_txtE, R.id.radix_keyboard_txtF)

    @Test
    fun linTriggerOnS2TakesIdDlcDataAndBaud() {
        triggerVM.userTriggerType.set(UserTriggerType.S2Bus)
        val bus = triggerVM.bus2ViewModel
        val lin = scope.acquisition.mainChannel
        bus.switchEnabled.set(true)
        bus.busType.set(BusType.LIN)
        assertEquals(BusType.LIN, lin.busType)
        bus.linIndex.set(2)
        assertEquals(2, lin.linSettings.offset)

        bus.linWhen.set(LINWhen.FrameID)
        bus.linFrameId.set("3A")
        assertEquals(LINWhen.FrameID, lin.linSettings.when2)
        assertEquals("3A", lin.linSettings.txLabel)

        // ID and data: the ID sets the payload length (DLC), the data is padded to it
        bus.linWhen.set(LINWhen.IDAndData)
        bus.linIdAndData.set("2A")
        bus.linPayload.set("4")
        bus.linData.set(bus.padToWidth("1234", 8).replace(" ", ""))
        assertEquals("2A", lin.linSettings.rxLabel)
        assertEquals("4", lin.linSettings.syncLabel)
        assertEquals("00001234", lin.linSettings.frameLabel)

        bus.setBaudDivisor(bus.linBaud, 1)
        bus.setBaudType(bus.linBaud, BaudType.Common)
        assertEquals(9600L, lin.linSettings.getBaudRate())
    }

    @Test
    fun decodeSummaryShowsTheS1BusItsSignalAndBaud() {
        triggerVM.userTriggerType.set(UserTriggerType.S1Bus)
        val bus = triggerVM.bus1ViewModel
        val panel = activity.findViewById<View>(R.id.main_activity_root)
        fun text(id: Int) = panel.findViewById<TextView>(id).text.toString()

        bus.switchEnabled.set(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("S1", text(R.id.decode_menu_s1))
        assertEquals(View.INVISIBLE, panel.findViewById<View>(R.id.decode_menu_s1_info).visibility)

        bus.switchEnabled.set(true)
        bus.busType.set(BusType.CAN)
        bus.canType.set(CANSType.H_L)
        bus.setBaudDivisor(bus.canBaud, 6)
        bus.setBaudType(bus.canBaud, BaudType.Common)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("S1\nCAN", text(R.id.decode_menu_s1))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.decode_menu_s1_info).visibility)
        assertEquals("H_L", text(R.id.decode_menu_s1_can_type_info))
        assertEquals("500k", text(R.id.decode_menu_s1_baud_info))
        assertEquals(levelVM.leftLabel.get(), text(R.id.decode_menu_s1_level_info))

        // tapping the summary makes the level bar work on the S1 threshold and source
        panel.findViewById<View>(R.id.decode_menu_s1_info).performClick()
        bus.canSource.set(3)
        assertEquals(3, levelVM.sourceIndex.get())
        levelVM.holdoff.set(42)
        assertEquals(42, scope.acquisition.getThresholds()[1].index)
        levelVM.levelMode.set(DecodeSelection.NoneSelection)
    }

    /** Indices of the rising crossings of level (in pixels) in a channel's frame. */
    private fun crossings(wave: ShortArray, level: Int): List<Int> =
        (0 until wave.size - 1).filter { wave[it] < level * 128 && wave[it + 1] >= level * 128 }

    private fun crossing(wave: ShortArray, level: Int) = crossings(wave, level).first()

    @Test
    fun demoGeneratorFollowsTriggerSourceAndLevel() {
        val ch2 = CopyOnWriteArrayList<ShortArray>()
        sub = scope.openMeasurement { e -> e.frameWaveform.channels.firstOrNull { it.index == 1 }?.let { ch2.add(it.unit.adData.data) } }
        fun frameAfterChange(): ShortArray {
            Thread.sleep(120) // the level event is sampled every 20 ms
            val n = ch2.size
            waitFor("demo frames") { ch2.size >= n + 2 }
            return ch2.last()
        }
        triggerVM.userTriggerType.set(UserTriggerType.Edge)
        levelVM.levelMode.set(DecodeSelection.NoneSelection)
        scope.channelList[1].setEnabled(true)
        scope.channelList[1].setOffset(7)
        scope.trigger.slopeSettings.slope = SlopeType.Raise
        triggerVM.levelValue.set(1) // source CH2, as the edge page's radio sets it
        val zero = scope.channelList[1].channelIndex

        // within the trace (about 8 px each way) the level's rising crossing stays at the trigger
        // point wherever the level is
        levelVM.holdoff.set(zero - 4)
        val low = crossing(frameAfterChange(), zero - 4)
        levelVM.holdoff.set(zero + 4)
        val wave = frameAfterChange()
        val high = crossing(wave, zero + 4)
        val period = crossings(wave, zero + 4).let { it[1] - it[0] }
        val apart = abs(low - high) % period
        assertTrue("crossings at $low and $high, period $period", minOf(apart, period - apart) <= 2)
        assertEquals(high, crossing(frameAfterChange(), zero + 4))

        // source CH1 with its level far from its trace: the generator no longer aligns CH2
        scope.trigger.thresholds[0].index = scope.channelList[0].channelIndex + 40
        triggerVM.levelValue.set(0)
        frameAfterChange()
        val phases = (1..4).map { crossing(frameAfterChange(), zero) }.toSet()
        assertTrue("phases $phases", phases.size > 1)
    }
}
