/*
 * Range checks on a division value and on a horizontal result's edge counts and cycleHigh, each
 * bounded by a limit derived from a float argument.
 */
package com.brinodex.measure.result

import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult
import com.brinodex.measure.algo.vertical.PositiveIntConverter.toAtLeastOne

fun isWithinDiv(valueDiv: Float, valueDiv2: Float): Boolean {
    val limit = 5 * toAtLeastOne(valueDiv2)
    // toInt truncates toward zero, so 5.9 becomes 5 and -0.5 becomes 0, which then passes the
    // lower bound.
    val valueInt = valueDiv.toInt()
    return valueInt in 0..limit
}

fun HorizontalMeasureResult.isStartWithin(n: Float): Boolean {
    val limit = toAtLeastOne(n)
    val startDiv = risingEdgeCount
    return startDiv in 0..limit
}

fun HorizontalMeasureResult.isEndWithin(n: Float): Boolean {
    val limit = toAtLeastOne(n)
    val endDiv = fallingEdgeCount
    return endDiv in 0..limit
}

fun HorizontalMeasureResult.isWithinThreshold(n: Float): Boolean {
    // && binds tighter than ||, so any cycleHigh of zero or less passes on its own. With n = 2,
    // counts of 1 and 2 and a cycleHigh of 10 pass, while a cycleHigh of 11 fails.
    return risingEdgeCount <= n && fallingEdgeCount <= n && cycleHigh <= 5 * n || cycleHigh <= 0
}
