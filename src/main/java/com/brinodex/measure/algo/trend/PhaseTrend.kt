/*
 * Performs one walk, then derives positions and widths from the phase indexes it left, packing
 * them into a TrendCheckResult.
 */
package com.brinodex.measure.algo.trend

import com.brinodex.measure.algo.horizontal.TrendWidth

/**
 * 周期的趋势分析，同时计算位置+宽度
 */
abstract class PhaseTrend(trendPhases: List<TrendCursor>) :
    TrendPhases(trendPhases) {

    /**
     * @return 趋势的检测结果
     */
    fun analyze(dataRange: CheckDataRange): TrendCheckResult {
        // Must come first: it clears stale indexes that every read below depends on.
        val phaseEnd = walkPhases(dataRange)

        val (risePos, fallPos) = riseFallPositions()
        // Negative means not found; e.g. -1 with phaseEnd 120 yields resetPosition 120.
        val resetPos = resetPosition()
        val (widthP, widthN) = computeWidths()
        val result = TrendCheckResult(
            phaseEnd,
            widthP,
            widthN,
            risePos,
            fallPos,
            if (resetPos < 0) phaseEnd else resetPos
        )
        return result
    }

    /**
     * 检测两个宽度
     */
    abstract fun computeWidths(): Pair<TrendWidth, TrendWidth>

    /**
     * @return 重新判定的起始位
     */
    abstract fun resetPosition(): Int
}
