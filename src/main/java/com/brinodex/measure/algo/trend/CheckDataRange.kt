/*
 * Data array, half-open index window [start, end) and stride read by walkPhases.
 */
package com.brinodex.measure.algo.trend

data class CheckDataRange(var start: Int, val end: Int, val step: Float, val data: IntArray)
