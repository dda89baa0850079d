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
import com.brinodex.vds.launch.ScopeScreen
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.vm.MathViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.waveformmodel.ComputedWaveformModel
import java.nio.ShortBuffer
import java.util.EmptyStackException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Math and FFT on the demo sines (CH1 and CH2 in phase, 1000 ADC counts at 1 V/div, 250 samples of
 * 0.4 us a period: 10 kHz), drawn by the computed waveform model.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class MathJobsTest {
    private val screen = ScopeScreen()
    private val scope = ScopeManager.scopeInstrument
    private val plugins = ScopeManager.vdsInstrument.pluginManager
    private val frame = AtomicReference<Map<Int, ShortArray>>()
    private val updates = AtomicInteger()
    // as WaveformModelHolder builds it
    private val computed = ComputedWaveformModel(RuntimeConfig.waveformDefaults).apply {
        setColor(Color.RED)
        setDisplayMode(ComputedWaveformModel.DisplayMode.Full)
        subject.subscribe { updates.incrementAndGet() }
    }
    private val vm = ViewModelProvider(screen.activity).get(MathViewModel::class.java)

    init {
        scope.openMeasurement { e -> frame.set(e.frameWaveform.channels.associate { it.index to it.unit.adData.data }) }
    }

    @After
    fun stop() = screen.close()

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
        // math volt/div from 1 GV to 100 mV: thirty touches on the upper half of the scale
        val scale = screen.activity.findViewById<View>(R.id.channel_menu_math_scale)
        repeat(30) {
            for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 5f, 0f, 0))
        }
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
    fun fftOfCh1NamesTheSineFrequencyInEachWindow() {
        openMathMenu()
        click(R.id.math_fft_title)
        click(R.id.fft_format_db)
        click(R.id.fft_format_line)
        tag(R.id.fft_source, 0)
        // choosing the timebase again makes the instrument report its sample rate to the FFT axis
        scope.timebase.setDivisions(scope.timebase.channelCount)
        screen.run(100)
        val rate = scope.timebase.timebaseScale * 1e6
        val screenSeconds = scope.settings.timebaseScales[scope.timebase.channelCount].valuePs * 10 / 1e12
        val span = FFT_HORIZONTAL.values()[plugins.fftPlugin.getHorizRange()].value * 10
        assertEquals(rate / 2, span, 0.0)
        val text = screen.activity.findViewById<TextView>(R.id.fft_info_textView)
        // FftInfoView shows its text while the FFT is on
        assertEquals(View.VISIBLE, text.visibility)

        // The demo sends no FFT samples of its own: CH1's frame, taken at the instrument's sample
        // rate, goes in where a device's FFT samples do (ScopePackageListener).
        fun feed(): String {
            text.text = ""
            val ch1 = frame.get()[0]!!
            val n = (rate * screenSeconds).toInt()
            scope.recorder.buffer!!.accept(ShortBuffer.wrap(ShortArray(n) { ch1[it * ch1.size / n] }))
            screen.runUntil(5000) { text.text.isNotEmpty() }
            return text.text.toString()
        }
        val amplitudes = (0..3).map { window ->
            tag(R.id.fft_window, window)
            val lines = feed().lines()
            // 8192 samples: 4096 bins over the span
            val freq = Regex("Freq:([0-9.]+)kHz").find(lines[1])!!.groupValues[1].toDouble() * 1000
            assertEquals(lines[1], 10_000.0, freq, span / 4096)
            lines[2]
        }
        // Rectangle, Hamming, Blackman and Hanning weigh the peak differently
        assertEquals(amplitudes.toString(), 4, amplitudes.toSet().size)
        click(R.id.fft_format_db)
        assertTrue(feed().lines()[2].matches(Regex("Amp:-?[0-9.]+dB")))
    }
}
