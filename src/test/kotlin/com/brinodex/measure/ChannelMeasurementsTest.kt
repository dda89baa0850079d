package com.brinodex.measure

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.sqrt

class ChannelMeasurementsTest {

    @Test
    fun verticalLevelsAndStatistics() {
        // ±50 counts, high for 30 of 100 samples, one sample of 60 and of -55 at the edges
        val square = IntArray(1000) { i ->
            val p = i % 100
            when { p == 0 -> 60; p < 30 -> 50; p == 30 -> -55; else -> -50 }
        }
        val r = ChannelMeasurements(listOf(channel(0, square, offset = 10), channel(1, IntArray(1000) { 20 })))
            .measureAll()
        with(r[0]!!.verticalResult) {
            // max, min, Vpp, top, base, amplitude, all relative to the offset
            assertEquals(listOf(60, -55, 115, 50, -50, 100).map { it * 128 }, listOf(max, min, v1.range, top, base, v3.span))
            assertEquals(0.1f, topScale, 1e-6f) // overshoot (max - top) / amplitude
            assertEquals(0.05f, bottomScale, 1e-6f) // preshoot (base - min) / amplitude
            assertEquals(sqrt((3600 + 29 * 2500 + 3025 + 69 * 2500) / 100f) * 128, v2.rms, 0.5f)
        }
        // a single level gives no top/base split: top and base fall back to max and min
        with(r[1]!!.verticalResult) {
            assertEquals(listOf(2560, 2560, 2560, 2560), listOf(max, min, top, base))
            assertTrue(topClipped && bottomClipped)
        }
    }

    @Test
    fun cyclesEdgesAndPulses() {
        val h = ChannelMeasurements(listOf(channel(0, trapezoid()))).measureAll()[0]!!.horizontalEither.rightOrNull()!!
        assertEquals(100f, h.cycleHigh) // period in samples
        assertEquals(-1280f, h.cycleAverage) // mean over one period: -10 counts
        // rise/fall: from the last sample beyond 10 % to the first one at 90 %
        assertEquals(listOf(9, 9), listOf(h.risingEdgeCount, h.fallingEdgeCount))
        assertEquals(List(10) { 6 + 100 * it }, h.positiveEdgeIndices)
        assertEquals(List(10) { 46 + 100 * it }, h.negativeEdgeIndices)
        with(h.pulseTimesResult) {
            // widths between middle crossings: 5 -> 45 -> 105
            assertEquals(listOf(40, 60), listOf(positivePulseWidth, negativePulseWidth))
            assertEquals(listOf(0.4f, 0.6f), listOf(positiveDuty, negativeDuty))
        }
    }
}
