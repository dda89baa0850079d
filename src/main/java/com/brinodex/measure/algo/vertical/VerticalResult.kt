/*
 * Combines extremes, statistics and edge levels into one result, with max, min, average, top and
 * base made relative to the ADC offset. It derives clip flags and the overshoot above top and
 * below base as fractions of the edge span.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.util.NumberUtils.appendIndent
import kotlin.math.abs

data class VerticalResult(
    val offsetOfAdcData: Int,
    val dataLength: Int,
    val v1: VerticalResults1,
    val v2: VerticalStatistics,
    val v3: VerticalEdgeResult

) {
    val max = v1.max - offsetOfAdcData
    val min = v1.min - offsetOfAdcData
    val average = v2.average - offsetOfAdcData
    val top = v3.top - offsetOfAdcData
    val base = v3.base - offsetOfAdcData
    /**
     * A zero span yields the marker -1; for example, max 700, top 600 and span 200 give 0.5.
     */
    val topScale =
        if (0 == v3.span) -1f else (max - top).toFloat() / v3.span
    val bottomScale =
        if (0 == v3.span) -1f else (base - min).toFloat() / v3.span

    val topEqualsBase = top == base
    val maxEqualsMin = max == min
    val clipped = v1.maxClipped || v1.minClipped

    /**
     * Compares in whole units after dropping 7 low bits. Flat data, or top equal to base, marks
     * both sides as clipped.
     */
    val topClipped =
        VerticalResultFactory.fromFixedPoint(top) > VerticalResultFactory.fromFixedPoint(max) || maxEqualsMin || topEqualsBase
    val bottomClipped =
        VerticalResultFactory.fromFixedPoint(base) < VerticalResultFactory.fromFixedPoint(min) || maxEqualsMin || topEqualsBase
    val anyClipped = topClipped || bottomClipped


    /**
     * Chooses the position of the extreme farther from the average, with ties going to max. It
     * falls back to 0 when that position is in the second half of the data, and is computed once,
     * on first access.
     */
    val zeroLevel: Int by lazy {
        //1.找到最大和最小中 误差最大的位置
        val maxDelta = abs(max - average)
        val minDelta = abs(min - average)
        //2.如果最大值大，则选取最大值的位置
        // 3.如果最小值大，则选取最小值的位置
        var maxAtY = if (maxDelta >= minDelta) {
            v1.maxPosition
        } else {
            v1.minPosition
        }
        if (maxAtY >= dataLength / 2) {
            maxAtY = 0
        }
        maxAtY
    }

    fun describe(): String {
        val sb = StringBuilder()
        sb.appendIndent().appendLine(v1)
        sb.appendIndent().appendLine(v2)
        sb.appendIndent().appendLine(v3)
        //extras
        sb.append("offsetOfAdcData: $offsetOfAdcData, ")
        sb.append("max: $max, ")
        sb.append("min: $min, ")
        sb.append("average: $average, ")
        sb.append("top: $top, ")
        sb.append("base: $base")
        sb.appendLine()
        return sb.toString()
    }
}
