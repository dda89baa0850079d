package com.brinodex.vds.launch.math

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.scope.util.offsetVolts
import app.scope.util.voltagePerDiv
import com.brinodex.plugin.fft.FFT_HORIZONTAL
import com.brinodex.plugin.math.BiOperator
import com.brinodex.plugin.math.Brackets
import com.brinodex.plugin.math.KeypadInput
import com.brinodex.plugin.math.MATH_VOLT_BASE
import com.brinodex.plugin.math.MathToken
import com.brinodex.plugin.math.OperandToken.ChannelIdToken
import com.brinodex.plugin.math.TokenFactory
import com.brinodex.plugin.math.TokenList
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.launch.ScopeScreen
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.vm.MathViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.waveformmodel.ComputedWaveformModel
import java.util.EmptyStackException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Math on the demo sines (CH1 and CH2 in phase, 1000 ADC counts at 1 V/div, 250 samples of 0.4 us a
 * period: 10 kHz), drawn by the computed waveform model; FFT from the Real start, on the FFT block of the
 * USB scope stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the FFT case opens the math menu while math is still off
class MathJobsTest {
    private val device = ScopeStandIn()
    private var mode = R.id.btn_demo
    /** started at first use, so that the FFT case can start from Real */
    private val screen by lazy { ScopeScreen(mode).also(::started) }
    private val scope get() = ScopeManager.scopeInstrument
    private val plugins get() = ScopeManager.vdsInstrument.pluginManager
    private val frame = AtomicReference<Map<Int, ShortArray>>()
    private val updates = AtomicInteger()
    private lateinit var computed: ComputedWaveformModel
    private lateinit var vm: MathViewModel

    private fun started(screen: ScopeScreen) {
        // as WaveformModelHolder builds it
        computed = ComputedWaveformModel(RuntimeConfig.waveformDefaults).apply {
            setColor(Color.RED)
            setDisplayMode(ComputedWaveformModel.DisplayMode.Full)
            subject.subscribe { updates.incrementAndGet() }
        }
        vm = ViewModelProvider(screen.activity).get(MathViewModel::class.java)
        scope.openMeasurement { e -> frame.set(e.frameWaveform.channels.associate { it.index to it.unit.adData.data }) }
    }

    @After
    fun stop() {
        screen.close()
        device.detach()
    }

    private fun click(id: Int) = screen.activity.findViewById<View>(id).performClick()
    private fun tag(id: Int, i: Int) = screen.activity.findViewById<ViewGroup>(id).getChildAt(i).performClick()

    /** The Math button as a user taps it: math off, the tap turns it on; on, the tap opens its menu. */
    private fun openMathMenu() {
        repeat(2) { screen.tap(R.id.channel_menu_math); screen.run(600) }
        assertTrue(vm.switchOn.get())
    }

    /** Trace pixel the code gives for CH1, CH2 samples [a], [b]: volts, then the math volt/div and offset. */
    private fun expected(a: Short, b: Short, op: (Float, Float) -> Float): Int {
        fun volts(ch: Int, s: Short): Float {
            val c = scope.channelList[ch]
            return (s * (c.voltagePerDiv / scope.settings.AdcPerPixel).toFloat() - c.offsetVolts.toFloat()) / 1_000_000_000_000L
        }
        val base = MATH_VOLT_BASE.values()[plugins.mathPlugin.voltBaseIndex].value
        return ((op(volts(0, a), volts(1, b)) + base * plugins.mathPlugin.offset) / (base / scope.settings.verticalAdcPerDiv)).toInt() shr 7
    }

    /** The trace at screen x = 3k (sample 75k of 25000 over 1000 pixels) against [op]. */
    private fun traceFollows(op: (Float, Float) -> Float): Boolean {
        val f = frame.get() ?: return false
        return (0..10).all { k -> computed.getChannelInfo(3 * k)!!.y == expected(f[0]!![75 * k], f[1]!![75 * k], op) }
    }

    private fun startMath() {
        openMathMenu()
        click(R.id.math_wave_title)
        tag(R.id.math_source1, 0)
        tag(R.id.math_source2, 1)
        // math volt/div to its top, 1 GV, on the lower half of the scale; then to 100 mV: thirty touches on the upper half
        val scale = screen.activity.findViewById<View>(R.id.channel_menu_math_scale)
        fun touches(n: Int, y: Float) = repeat(n) {
            for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 5f, y, 0))
        }
        touches(60, scale.height * 0.75f)
        assertEquals("1G", MATH_VOLT_BASE.values()[plugins.mathPlugin.voltBaseIndex].str)
        touches(30, 0f)
        assertEquals("100m", MATH_VOLT_BASE.values()[plugins.mathPlugin.voltBaseIndex].str)
    }

    @Test
    fun chOpChTraceFollowsTheScaledSamples() {
        startMath()
        val ops = listOf<(Float, Float) -> Float>({ a, b -> a + b }, { a, b -> a - b }, { a, b -> a * b })
        ops.forEachIndexed { sign, op ->
            tag(R.id.math_sign, sign)
            assertTrue("sign $sign", screen.runUntil(5000) { traceFollows(op) })
        }
        // CH1 - CH2 of two equal sines is flat; CH1 + CH2 with the offset raised one division
        tag(R.id.math_sign, 0)
        MathController.getInstance().adjustOffset(50)
        assertEquals(1f, plugins.mathPlugin.offset)
        assertTrue(screen.runUntil(5000) { traceFollows { a, b -> a + b } && computed.getChannelInfo(0)!!.y == 50 })
    }

    @Test
    fun typedExpressionKeepsPrecedenceAndMalformedOnesAreRefused() {
        startMath()
        fun typed(vararg tokens: MathToken) = KeypadInput().apply { tokens.forEach { input(it) } }.flushExpression()
        val controller = MathController.getInstance()
        // CH1 - CH2 * 2 - 1 is (CH1 - (CH2 * 2)) - 1
        controller.applyMathExpression(typed(ChannelIdToken(0), BiOperator.MINUS, ChannelIdToken(1), BiOperator.MULTIPLY,
            TokenFactory.create("2"), BiOperator.MINUS, TokenFactory.create("1")))
        assertTrue(screen.runUntil(5000) { traceFollows { a, b -> a - b * 2 - 1 } })
        // an unclosed bracket is dropped: (CH1 + CH2 evaluates as CH1 + CH2
        controller.applyMathExpression(typed(Brackets.LEFT, ChannelIdToken(0), BiOperator.PLUS, ChannelIdToken(1)))
        assertTrue(screen.runUntil(5000) { traceFollows { a, b -> a + b } })
        // a missing operand is refused by the evaluator
        assertThrows(EmptyStackException::class.java) { controller.applyMathExpression(typed(ChannelIdToken(0), BiOperator.PLUS)) }
        // an empty expression computes nothing more: once the frames already on their way are done, a quiet half second comes
        controller.applyMathExpression(TokenList())
        assertTrue(screen.runUntil(5000) { updates.get().let { before -> screen.run(500); before == updates.get() } })
    }

    @Test
    fun anFftFromTheRealStartGetsTheSourceSpectrumFromTheDeviceAndNamesItsFrequency() {
        device.attach()
        mode = R.id.btn_real
        openMathMenu()
        click(R.id.math_fft_title)
        click(R.id.fft_format_db)
        click(R.id.fft_format_line)
        // the source chosen goes to the device with FFT on: CH2, then back to CH1
        for (ch in listOf(2, 1)) {
            tag(R.id.fft_source, ch - 1)
            assertTrue(screen.runUntil(5000) { device.settings.takeLast(2) == listOf(":MATH:FFT ON", ":MATH:FFT:SOURce CH$ch") })
        }
        val span = FFT_HORIZONTAL.values()[plugins.fftPlugin.getHorizRange()].value * 10
        assertEquals(scope.timebase.timebaseScale * 1e6 / 2, span, 0.0)
        val text = screen.activity.findViewById<TextView>(R.id.fft_info_textView)
        // FftInfoView shows its text while the FFT is on
        assertEquals(View.VISIBLE, text.visibility)

        // the device's FFT block is CH1's sine, in the Rectangle window (the stand-in's samples are centred on 0,
        // so the app finds CH1's position as DC, which the other windows spread into bin 1); a result computed
        // before a change is let pass
        fun readout(): String {
            repeat(2) {
                text.text = ""
                assertTrue(screen.runUntil(5000) { text.text.isNotEmpty() })
            }
            return text.text.toString()
        }
        tag(R.id.fft_window, 0)
        val lines = readout().lines()
        // 8192 samples: 4096 bins over the span, the sine a 250th of the sample rate (twice the span)
        val freq = Regex("Freq:([0-9.]+)([kM]?)Hz").find(lines[1])!!.groupValues.let { it[1].toDouble() * mapOf("" to 1.0, "k" to 1e3, "M" to 1e6).getValue(it[2]) }
        assertEquals(lines[1], span * 2 / device.signals[0]!!.period, freq, span / 4096)
        click(R.id.fft_format_db)
        assertTrue(readout().lines()[2].matches(Regex("Amp:-?[0-9.]+dB")))
    }
}
