package com.brinodex.vds.launch.channel

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.scope.ScopeManager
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

/** From the program's start (Demo): the channel buttons, the channel menu and the scale list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class ChannelMenuJobsTest {
    private val screen = ScopeScreen()
    private val scope = ScopeManager.scopeInstrument
    private val buttons = listOf(R.id.channel_menu_ch1, R.id.channel_menu_ch2)

    @After
    fun close() = screen.close()

    /** A channel button's clicks are sampled every 500 ms. */
    private fun channel(i: Int) = button(buttons[i])

    private fun button(id: Int) {
        screen.tap(id)
        screen.run(600)
    }

    private fun click(id: Int) {
        screen.tap(id)
        screen.run(300)
    }

    /** Columns of the frame, each with the rows where [rgb] is drawn. */
    private fun trace(rgb: Int): List<List<Int>> {
        val f = screen.frame()
        return (0 until f.width).map { x -> (0 until f.height).filter { y -> f.getPixel(x, y).let { p -> (0..2).all { c -> (p shr 8 * c and 255 > 200) == (rgb shr 8 * c and 255 > 0) } } } }
    }

    private fun drawn(rgb: Int) = trace(rgb).sumOf { it.size }

    @Test
    fun ch2OffAndOnFromItsButtonRemovesAndAddsItsTrace() {
        assertTrue(scope.channelList[1].isProbeEnabled)
        assertTrue(drawn(0x00FFFF) > 100)
        channel(1) // on: the tap opens its menu
        channel(1) // its menu shown: the tap turns it off
        assertFalse(scope.channelList[1].isProbeEnabled)
        assertEquals(0, drawn(0x00FFFF))
        channel(1) // off: the tap turns it on
        assertTrue(scope.channelList[1].isProbeEnabled)
        assertTrue(drawn(0x00FFFF) > 100)
    }

    @Test
    fun couplingProbeRatioAndInvertOfCh1SetInItsMenu() {
        channel(0)
        click(R.id.channel_menu_coupling_ac)
        assertEquals(Coupling.AC, scope.channelList[0].coupling3)
        click(R.id.channel_menu_coupling_dc)
        assertEquals(Coupling.DC, scope.channelList[0].coupling3)

        val labels = ViewModelProvider(screen.activity)[ChannelScaleViewModel::class.java].ch1ScaleLabels
        assertEquals("1\nV", labels.get()!![1])
        // the probe labels: 1X, 10X, ...
        screen.activity.findViewById<ViewGroup>(R.id.probe_list).getChildAt(1).performClick()
        screen.run(300)
        assertEquals(10.0, scope.channelList[0].normalSetting.value, 0.0)
        // the plate's division labels: 1 V a division becomes 10 V
        assertEquals("10\nV", labels.get()!![1])

        val upright = trace(0xFFFF00)
        click(R.id.channel_menu_invert_onoff)
        assertTrue(scope.channelList[0].isInverted)
        assertNotEquals(upright, trace(0xFFFF00))
    }

    @Test
    fun timePerDivChosenFromTheScaleListChangesTheTimebaseAndTheTrace() {
        val scale = screen.activity.findViewById<View>(R.id.btn_scale)
        assertEquals("1ms", screen.text(R.id.btn_scale))
        val rate = screen.activity.findViewById<TextView>(R.id.tv_memory_and_sample_rate)
        assertTrue(rate.text.endsWith("\n1MSa/s"))
        val index = scope.timebase.channelCount
        val periods = periods()
        fun touch(action: Int) = scale.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5f, 5f, 0))
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        screen.run(300)
        val list = screen.activity.findViewById<ViewGroup>(R.id.scale_list)
        list.getChildAt(index - 3).performClick()
        screen.run(800)
        assertEquals(index - 3, scope.timebase.channelCount)
        // 1 ms/div to 100 us/div: a tenth of the demo sine's periods on screen
        assertEquals("100us", screen.text(R.id.btn_scale))
        // the top strip: the same 10k points, ten times the sample rate
        assertTrue(rate.text.endsWith("\n10MSa/s"))
        assertEquals(periods / 10.0, periods().toDouble(), 2.0)
    }

    @Test
    fun baudTypedOnTheKeyboardOpenedFromTheS1MenuIsApplied() {
        button(R.id.decode_menu_s1) // off: the tap turns bus 1 on
        button(R.id.decode_menu_s1) // on: the tap opens its menu
        screen.activity.findViewById<ViewGroup>(R.id.bus_type_tf).getChildAt(BusType.CAN.ordinal).performClick()
        click(R.id.bus_can_baud_user)
        click(R.id.bus_can_user_define_tv)
        val keys = screen.activity.supportFragmentManager.findFragmentByTag("MainActivity")!!.requireView()
        listOf(R.id.radix_keyboard_txt1, R.id.radix_keyboard_txt2, R.id.radix_keyboard_txt5, R.id.radix_keyboard_unit_kb, R.id.radix_keyboard_ok)
            .forEach { keys.findViewById<View>(it).performClick() }
        screen.run(300)
        assertEquals(125_000L, scope.acquisition.subChannel.canSettings.getBaudRate())
        assertEquals("125k", screen.activity.findViewById<TextView>(R.id.bus_can_user_define_tv).text.toString())
    }

    /** Rising crossings of CH1's trace through its middle row, across the screen. */
    private fun periods(): Int {
        val tops = trace(0xFFFF00).map { it.firstOrNull() ?: -1 }.filter { it >= 0 }
        val mid = (tops.max() + tops.min()) / 2
        return (1 until tops.size).count { tops[it - 1] > mid && tops[it] <= mid }
    }
}
