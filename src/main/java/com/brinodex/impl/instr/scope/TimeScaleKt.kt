/*
 * Converts between TimeScale values and zero-based offsets from the minimum of timeScaleRange,
 * using enum ordinals.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.TimeScale
import com.brinodex.util.NumberUtils.pairOf

fun shiftTimeScale(ts: Int): TimeScale {
    val (minTimeScale) = timeScaleRange
    return TimeScale.values()[minTimeScale.ordinal + ts]
}

fun indexOfTimeScale(ts: TimeScale): Int {
    val (minTimeScale, maxTimeScale) = timeScaleRange
    val (a, b) = pairOf(minTimeScale.ordinal, maxTimeScale.ordinal)
    // Throws IllegalArgumentException for scales outside the range.
    require(ts.ordinal in a..b)
    return ts.ordinal - a
}
