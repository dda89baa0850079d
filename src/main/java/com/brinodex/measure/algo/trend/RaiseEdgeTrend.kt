/*
 * Two-phase edge search, Init then Raise tested by value >= high; edgePosition reads Raise's
 * index.
 */
package com.brinodex.measure.algo.trend

import kotlin.collections.listOf

class RaiseEdgeTrend(
    low: Float,
    high: Float
) : EdgeTrend(
    listOf(
        TrendCursor(TrendType.Init) { false },
        TrendCursor(TrendType.Raise) { it >= high }
    )
) {
    override fun edgePosition(): Int = positionOf(TrendType.Raise)
}
