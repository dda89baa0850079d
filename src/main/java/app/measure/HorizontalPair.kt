/*
 * Two horizontal results, a and b, read by the delay-pair finders.
 */
package app.measure

import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult

data class HorizontalPair(
    val a: HorizontalMeasureResult,
    val b: HorizontalMeasureResult,
)
