/*
 * Six-phase detector for a dip and recovery: Fall (<= mid), Base (<= low), Raise (>= mid), Top (>=
 * high), then ReFall (<= mid), where the walk stops; Top's index is the reset point.
 */
package com.brinodex.measure.algo.trend

import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.measure.algo.horizontal.TrendWidth
import kotlin.collections.listOf

class FallRaiseTrend(
    middleWindow: MiddleWindow
) : PhaseTrend(
    listOf(
        TrendCursor(TrendType.Init) { false },
        TrendCursor(TrendType.Fall) { it <= middleWindow.mid },
        TrendCursor(TrendType.Base) { it <= middleWindow.low },
        TrendCursor(TrendType.Raise) { it >= middleWindow.mid },
        TrendCursor(TrendType.Top) { it >= middleWindow.high },
        TrendCursor(TrendType.ReFall) { it <= middleWindow.mid }
    )
) {
    // Negative width spans Fall to Raise and positive spans Raise to ReFall; with Fall 10, Raise
    // 30 and ReFall 55 they are 20 and 25.
    override fun computeWidths(): Pair<TrendWidth, TrendWidth> {
        val fallRaiseWidths = measureSpan(TrendType.Fall, TrendType.Raise)
        val raiseReFallWidths = measureSpan(TrendType.Raise, TrendType.ReFall)
        return Pair(
            TrendWidth(
                Polarity.Positive,
                raiseReFallWidths
            ),
            TrendWidth(
                Polarity.Negative,
                fallRaiseWidths
            )
        )
    }

    override fun resetPosition(): Int = positionOf(TrendType.Top)
}
