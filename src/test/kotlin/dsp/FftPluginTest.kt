package dsp

import app.scope.createController
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.vds.instr.PluginHost
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FftPluginTest {
    private fun sine(bin: Double, amplitude: Int, base: Int = 0) =
        IntArray(1024) { base + (amplitude * sin(2 * PI * bin * it / 1024)).roundToInt() }

    private fun IntArray.peak() = indices.maxByOrNull { this[it] }!!

    @Test
    fun aSinePeaksAtItsBinInMagnitudeAndDb() {
        val line = IntArray(512)
        SpectrumTransform.transformInverse(sine(64.0, 8000), line)
        assertEquals(64, line.peak())
        assertEquals(4000, line[64]) // magnitude / length: half the amplitude
        assertEquals(0, line[200])

        val db = IntArray(512)
        SpectrumTransform.transformScaled(sine(100.0, 8000), db, 500.0)
        assertEquals(100, db.peak())
        assertEquals((500 * 20 * Math.log10(4000.0)).roundToInt(), db[100])
    }

    @Test
    fun thePluginFindsThePeakAndAppliesTheChosenWindow() {
        val scope = createController(ScopeOption.defaultOption) { EMPTY }
        val fft = PluginHost(RuntimeEnvironment.getApplication().filesDir, scope).pluginManager.fftPlugin
        val messages = mutableListOf<PluginMessage>()
        fft.setEventCallback { messages.add(it) }
        // Samples sit on the source channel's offset (CH1: 150 pixels, in ADC units).
        val offset = scope.channelList[0].channelIndex shl 7

        val result = fft.compute(sine(64.0, 8000, offset)).data.data
        assertEquals(512, result.size)
        assertEquals(64, result.peak())
        // 64 of 512 bins across ten 500 kHz divisions
        assertTrue((messages.last() as PluginMessage.TextMessage).text.contains("625"))

        // Far leakage of a sine between two bins, in dB, per window of the menu: Rectangle,
        // Hamming, Blackman, Hanning.
        fft.setVertUnit(1)
        val leak = (0..3).map { window ->
            fft.setWindowType(window)
            fft.compute(sine(64.5, 8000, offset)).data.data.slice(200 until 500).average()
        }
        assertTrue(leak.toString(), leak[0] > leak[1] + 5)
        assertTrue(leak.toString(), leak[1] > leak[2] + 5)
        assertTrue(leak.toString(), leak[1] > leak[3] + 5)
        // the vertical scale's label names the unit chosen
        fft.setVertUnit(2)
        assertTrue(fft.getVertUnitLabel(), fft.getVertUnitLabel().endsWith("RAD"))
    }
}
