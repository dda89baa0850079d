/*
 * Computes the sum, RMS, sum of squares and standard deviation of a channel's offset-corrected
 * samples with Statistics. It packs them, with the channel's stored average, into
 * VerticalStatistics.
 */
package com.brinodex.measure.algo.vertical

import app.measure.Statistics

object StatsCalculator {
    fun calculateStats(channelMeasureInfo: ChannelMeasureInfo): VerticalStatistics {
        val intArray = channelMeasureInfo.offsetData
        val sum = Statistics.sum(intArray, intArray.indices)
        val sumOfSquares = Statistics.rmsAndSumOfSquares(intArray, intArray.indices)
        // The first element of the pair is used as the RMS and the second as the sum of squares.
        val sqrt = sumOfSquares.first.toFloat()
        val sumOfAdcSquares = sumOfSquares.second.toFloat()
        val avg=channelMeasureInfo.averageOfAdcData
        // The deviation is measured around averageOfAdcData.
        val stdDev=Statistics.stdDev(avg,intArray,intArray.indices)
        val stats = VerticalStatistics(
            sum = sum,
            rms = sqrt,
            squareSum =sumOfAdcSquares ,
            average=avg,
            stdDev =stdDev )
        return stats
    }
}
