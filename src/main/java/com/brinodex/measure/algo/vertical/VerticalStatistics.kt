/*
 * Immutable bundle of sum, RMS, square sum, average and standard deviation, and toString labels it
 * VerticalResults2.
 */
package com.brinodex.measure.algo.vertical

data class VerticalStatistics(
    val sum: Int,
    val rms: Float,
    val squareSum: Float,
    val average: Float,
    val stdDev: Float
) {
    override fun toString(): String =
        "VerticalResults2(sum=$sum, rms=$rms, squareSum=$squareSum, average=$average, stdDev=$stdDev)"
}
