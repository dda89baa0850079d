/*
 * Holds a trend type and a value predicate; updateIfAccepted records the sample index on the
 * current cursor only when the predicate accepts the value.
 */
package com.brinodex.measure.algo.trend

class TrendCursor(
    val trendType: TrendType,
    private val accept: (Int) -> Boolean
) {
    var current: TrendCursor = this
    var index: Int = -1
    fun updateIfAccepted(sampleIndex: Int, value: Int): TrendCursor {
        val cur = current
        val accepted = cur.accept(value)
        if (accepted) {
            cur.index = sampleIndex
            return cur
        }
        return this
    }
}
