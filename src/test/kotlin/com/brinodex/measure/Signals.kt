package com.brinodex.measure

import com.brinodex.measure.algo.vertical.ChannelMeasureInfo

/** Period 100 samples in ADC counts: -50 low, ramps of 10 counts a sample, 50 high from 10 to 40. */
fun trapezoid(shift: Int = 0) = IntArray(1000) { i ->
    val p = (i + 100 - shift) % 100
    when { p < 10 -> -50 + 10 * p; p <= 40 -> 50; p < 50 -> 450 - 10 * p; else -> -50 }
}

/** Counts raised by [offset] become the 7-bit fixed-point screen data, one sample a pixel. */
fun channel(ch: Int, counts: IntArray, offset: Int = 0) = ChannelMeasureInfo(
    ch, ShortArray(counts.size) { ((counts[it] + offset) shl 7).toShort() },
    (counts.average().toFloat() + offset) * 128, offset shl 7, counts.size, 1f
)
