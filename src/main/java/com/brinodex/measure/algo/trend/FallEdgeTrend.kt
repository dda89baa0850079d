/*
 * Two-phase edge search, Init then Fall tested by value <= low; edgePosition reads Fall's index.
 */
package com.brinodex.measure.algo.trend

import kotlin.collections.listOf

class FallEdgeTrend(
    low: Float,
    high: Float
) : EdgeTrend(
    listOf(
        TrendCursor(TrendType.Init) { false },
        TrendCursor(TrendType.Fall) { it <= low }
    )
) {
    override fun edgePosition(): Int = positionOf(TrendType.Fall)
}
