/*
 * Checks whether histogram hits show a dominant spread, and builds fixed-point edge results from
 * bin indices.
 */
package com.brinodex.measure.algo.vertical

import app.measure.Statistics
import com.brinodex.measure.MeasureLogType

fun List<HitTag>.hasMajority(tag: String): Boolean {
    return checkMajority(this, tag)
}

/**
 * Subtracting 256 undoes the histogram offset before scaling, so bin 300 becomes 44 shl 7 = 5632.
 */
fun buildResult(topIndex: Int, baseIndex: Int, valid: Boolean): VerticalEdgeResult =
    VerticalEdgeResult(
        VerticalResultFactory.toFixedPoint(topIndex - 256),
        VerticalResultFactory.toFixedPoint(baseIndex - 256),
        valid
    )

private fun checkMajority(list: List<HitTag>, tag: String): Boolean {
    // One hit passes outright and an empty list fails. Two or more pass only when the standard
    // deviation of their counts reaches 10.
    if (list.size == 1) {
        return true
    }
    if (list.size < 2) {
        return false
    }
    MeasureLogType.MapBits.logi("$tag Majorities: ${list.joinToString()}")
    val counts = list.map { it.times }.toIntArray()
    val average = counts.sum().toFloat() / list.size.toFloat()
    val stdDev = Statistics.stdDev(average, counts, counts.indices)
    MeasureLogType.MapBits.logi("$tag has Majority stdDev: $stdDev")
    return stdDev >= 10f
}
