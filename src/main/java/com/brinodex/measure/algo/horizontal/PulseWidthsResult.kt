/*
 * Holds pulse analysis output with a cached total of all pulse widths and per-polarity counts that
 * are recomputed on each read.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.measure.algo.trend.TrendCheckResult

data class PulseWidthsResult(
        private val pulsePairs: List<TrendCheckResult>,
        val pulseTimes: List<TrendWidth>,
        val positiveDuty: Float,
        val negativeDuty: Float,
        val positivePulseWidth: Int,
        val negativePulseWidth: Int
) {
    /**
     * Sums every width, e.g. 30, 70 and 30 give 130, and an empty list gives 0.
     */
    val totalWidth: Int by lazy {
        val len = pulseTimes.size
        if (len <= 0) {
            0
        } else if (len == 1) {
            pulseTimes[0].width
        } else {

            val sum: Int = pulseTimes.fold(0) { a, b -> a + b.width }
            sum
        }
    }

    val negativeCount: Int get() = pulseTimes.count { it.polarity == Polarity.Negative }
    val positiveCount: Int get() = pulseTimes.count { it.polarity == Polarity.Positive }
}
