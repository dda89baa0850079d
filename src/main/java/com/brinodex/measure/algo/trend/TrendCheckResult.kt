/*
 * Output of PhaseTrend.analyze: stop index, both widths, rise and fall indexes, restart index.
 */
package com.brinodex.measure.algo.trend

import com.brinodex.measure.algo.horizontal.TrendWidth

data class TrendCheckResult(
    val endPosition: Int,
    val pWidth: TrendWidth,
    val nWidth: TrendWidth,
    val risePosition: Int,
    val fallPosition: Int,
    /**
     * 未找到重新判定的位置时，等于[endPosition]
     */
    val resetPosition: Int
)
