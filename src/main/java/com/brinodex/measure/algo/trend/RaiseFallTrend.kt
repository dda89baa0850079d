/*
 * Six-phase detector for a peak and return: Raise (>= mid), Top (>= high), Fall (<= mid), Base (<=
 * low), then ReRaise (>= mid), where the walk stops.
 */
package com.brinodex.measure.algo.trend

import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.measure.algo.horizontal.TrendWidth
import kotlin.collections.listOf

class RaiseFallTrend(
    middleWindow: MiddleWindow
) : PhaseTrend(
    listOf(
        TrendCursor(TrendType.Init) { false },
        TrendCursor(TrendType.Raise) { it >= middleWindow.mid },
        TrendCursor(TrendType.Top) { it >= middleWindow.high },
        TrendCursor(TrendType.Fall) { it <= middleWindow.mid },
        TrendCursor(TrendType.Base) { it <= middleWindow.low },
        TrendCursor(TrendType.ReRaise) { it >= middleWindow.mid }
    )
) {
    // Positive width spans Raise to Fall and negative spans Fall to ReRaise; with Raise 5, Fall 25
    // and ReRaise 40 they are 20 and 15.
    override fun computeWidths(): Pair<TrendWidth, TrendWidth> {
        val raiseFallWidths = measureSpan(TrendType.Raise, TrendType.Fall)
        val fallReRaiseWidths = measureSpan(TrendType.Fall, TrendType.ReRaise)
        return Pair(
            TrendWidth(Polarity.Positive, raiseFallWidths),
            TrendWidth(Polarity.Negative, fallReRaiseWidths)
        )
    }

    override fun resetPosition(): Int = positionOf(TrendType.Base)
}
