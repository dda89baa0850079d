/*
 * Runs ChannelMeasurements over the synthetic channels from Signals.kt and checks the formatted
 * text of per-channel results and of inter-channel delay items. Per-channel results pass through
 * MeasureResultBuilder and MeasureResults, with one ScreenDataContext per channel. Delays pass
 * through DelayResultMapper with a single context. "?" marks a value that could not be measured,
 * and "-" marks a channel missing from the snapshots.
 */
package com.brinodex.measure.result

import com.brinodex.measure.ChannelMeasurements
import com.brinodex.measure.DelayChannelConfig
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.InterChannelType
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.measure.channel
import com.brinodex.measure.result.MeasureTypeHorizontal.DutyCyclePositive
import com.brinodex.measure.result.MeasureTypeHorizontal.Frequency
import com.brinodex.measure.result.MeasureTypeHorizontal.Period
import com.brinodex.measure.result.MeasureTypeHorizontal.RiseTime
import com.brinodex.measure.result.MeasureTypeHorizontal.WidthPositive
import com.brinodex.measure.result.MeasureTypeVertical.Overshoot
import com.brinodex.measure.result.MeasureTypeVertical.VoltageMaximum
import com.brinodex.measure.result.MeasureTypeVertical.VoltagePeakToPeak
import com.brinodex.measure.trapezoid
import org.junit.Assert.assertEquals
import org.junit.Test

class MeasureResultTextTest {
    // 1 µs a sample, 1/128 V (in pV) a fixed-point unit (1 V a count)
    private val ctx = ScreenDataContext(0, 1000, 1000, 1_000_000L, 1_000_000L, 1e12 / 128, "V")

    @Test
    fun channelTexts() {
        val snaps = ChannelMeasurements(listOf(channel(0, trapezoid()), channel(1, IntArray(1000)))).measureAll()
        val results = MeasureResults(MeasureResultBuilder(snaps, mapOf(0 to ctx, 1 to ctx)).buildResults(), emptyMap())
        val types = listOf(VoltageMaximum, VoltagePeakToPeak, Period, Frequency, RiseTime, WidthPositive, DutyCyclePositive, Overshoot)
        // At 1 µs a sample, the trapezoid's 100-sample period gives 100.0us and 10.00kHz. The
        // 9-sample rise gives 9.000us, the 40-sample high width gives 40 % duty, and -50 to 50 at
        // 1 V a count gives 100.0V. Max equals top, so the overshoot is 0 %. For the flat line,
        // drop(2) skips max and peak-to-peak, leaving the six timing and shape types.
        assertEquals(
            listOf("50.00V", "100.0V", "100.0us", "10.00kHz", "9.000us", "40.00us", "40.00%", "0.000%"),
            types.map { results.getChannelResult(0, it).text }
        )
        // flat line: no period, edge, pulse or overshoot
        assertEquals(List(6) { "?" }, types.drop(2).map { results.getChannelResult(1, it).text })
        assertEquals("-", results.getChannelResult(2, Period).text) // channel not measured
    }

    @Test
    fun delayBetweenChannels() {
        val snaps = ChannelMeasurements(listOf(channel(0, trapezoid()), channel(1, trapezoid(25)))).measureAll()
        // Both ends use positive polarity; only the second channel, the edge orders and the value
        // type vary between items.
        fun item(type: InterChannelType, a: Order, b: Order, v: DelayValueType, ch2: Int = 1) = MeasureItemDelay(
            DelayChannelConfig(0, a, Polarity.Positive) to DelayChannelConfig(ch2, b, Polarity.Positive), type, valueType = v
        )
        // Channel 1 is the trapezoid shifted 25 samples, so its edges trail channel 0's by 25 us.
        // As a phase, that is 25 / 100 × 360 = 90°.
        val items = listOf(
            item(InterChannelType.Associate, Order.First, Order.First, DelayValueType.Time), // 6 -> 31
            item(InterChannelType.Associate, Order.First, Order.First, DelayValueType.Duty), // 25 of 100
            item(InterChannelType.Independent, Order.Last, Order.First, DelayValueType.Time), // 906 -> 31
            item(InterChannelType.Associate, Order.First, Order.First, DelayValueType.Time, ch2 = 3),
        )
        val map = DelayResultMapper().buildDelayMap(snaps, items, ctx)
        // The Independent item measures from channel 0's last edge to channel 1's first: 31 - 906
        // = -875 us. Channel 3 has no snapshot, and here that gives "?" rather than "-".
        assertEquals(listOf("25.00us", "90.0°", "-875.0us", "?"), items.map { map[it]!!.text })
    }
}
