package app.measure

import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.ranges.IntRange as IndexRange

object Statistics {
/**
 * Returns the RMS of [data] over [range] together with the sum of squares.
 */
fun rmsAndSumOfSquares(data: IntArray, range: IndexRange): Pair<Float, Float> {
    val sumToSqr = range.fold(0.0f) { a, i ->
        a + data[i].toFloat().pow(2)
    }

    // Divides by the inclusive count. For data 1,2,3,4 over 0..3, the sum is 30 and the RMS is
    // sqrt(7.5), about 2.74.
    return sqrt(sumToSqr / (range.last - range.first + 1).toFloat()) to sumToSqr
}

/**
 * Standard deviation of [data] over [range] around [mean], divided by the range size.
 */
fun stdDev(mean: Float, data: IntArray, range: IndexRange): Float {
    val sumOfSquareDiffs = range.fold(0.0f) { a, v ->
        a + (data[v] - mean).pow(2)
    }

    return sqrt(sumOfSquareDiffs / (range.last - range.first + 1).toFloat())
}

fun sum(data: IntArray, range: IndexRange, ): Int {
    return range
        .fold(0) { a, i ->
            a + data[i]
        }
}
}
