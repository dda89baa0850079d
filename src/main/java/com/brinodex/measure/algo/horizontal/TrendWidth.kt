/*
 * Holds one polarity's span as a start index and length; width reports -1 whenever either endpoint
 * index is negative.
 */
package com.brinodex.measure.algo.horizontal

/**
 * @param start 趋势起始位置，不存在则-1
 * @param rawWidth 趋势宽度
 */
class TrendWidth(val polarity: Polarity, val start: Int, private val rawWidth: Int) {
    private val end: Int = start + rawWidth

    /**
     * 趋势宽度，若[start]或[end]不存在，宽度为-1
     */
    val width = if (start < 0 || end < 0) -1 else rawWidth

    /**
     * Takes (start, end) indexes: (3, 9) gives start 3 and length 6, while (-1, 7) gives length 8
     * but width -1.
     */
    constructor(polarity: Polarity, pairOfStartEnd: Pair<Int, Int>)
            : this(polarity, pairOfStartEnd.first, pairOfStartEnd.second - pairOfStartEnd.first)

    override fun toString(): String {
        return "TR${polarity.name.substring(0..2)} ($start..$end)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrendWidth) return false

        // end derives from start and rawWidth, so these three fields decide equality, matching
        // hashCode.
        if (polarity !== other.polarity) return false
        if (start != other.start) return false
        if (rawWidth != other.rawWidth) return false

        return true
    }

    override fun hashCode(): Int {
        var result = polarity.hashCode()
        result = 31 * result + start
        result = 31 * result + rawWidth
        return result
    }
}
