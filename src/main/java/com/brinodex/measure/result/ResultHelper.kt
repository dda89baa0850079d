/*
 * Stores results keyed by channel and measurement type, and converts a delay into phase degrees.
 */
package com.brinodex.measure.result

import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult
import app.measure.DelayPair

fun addResult(
        map: MutableMap<MeasureItemChannel, MeasureResult<*>>,
        channel: Int,
        type: MeasureType,
        value: MeasureResult<*>
) {
    putResult(map, channel, type, value)
}


private fun putResult(
        map: MutableMap<MeasureItemChannel, MeasureResult<*>>,
        channel: Int,
        type: MeasureType,
        value: MeasureResult<*>
) {
    map[MeasureItemChannel(channel, type)] = value
}

/**
 * Returns null when the period is within the threshold; otherwise, for example, a delay of 25 with
 * a cycleHigh of 100 gives 90.
 */
fun phaseOf(delay: DelayPair, hr: HorizontalMeasureResult, unitPxPerDiv: Float): Float? =
        if (hr.isWithinThreshold(unitPxPerDiv)) null
        else delay.delay / hr.cycleHigh * 360
