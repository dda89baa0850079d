/*
 * Derives a period from up to six same-direction threshold crossings found by CrossingFinder. It
 * then computes the RMS, sum and mean of the samples in the first period. The period is the span
 * from the first crossing to the last, divided by the number of intervals between them.
 */
package com.brinodex.measure.algo.horizontal

import app.measure.Statistics
import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo

/**
 * 周期计算
 * 一般需要两个点，才能确定周期，但这里是用在边沿周期计算中，所以只需要一个点，内部确定另一个点
 */
object CycleMeasurer {
    fun measure(channelMeasureInfo: ChannelMeasureInfo, context: CycleContext): CycleResult {
        val offsetData = channelMeasureInfo.offsetData
        val screenPix = channelMeasureInfo.dataLength
        var computePeriod = -1f
        var cycleMean = 0f
        var cycleRms = 0f
        var cycleSum = 0
        var n: Int
        val cycleBounds = CrossingFinder.find(
            context.cycleStartPosition, offsetData, offsetData.size, context,
            6/* 上升沿下降沿成对出现，最多3组，也就是6个点 */
        )
        // n counts intervals between crossings. Zero or one crossing gives n below 1, so period
        // stays -1 and the statistics stay 0.
        n = cycleBounds.size - 1
        if (1 <= n && n <= screenPix) {
            val win_data_counter = cycleBounds.last() - cycleBounds.first()
            MeasureLogType.ADCCycles.logi("win_data_counter: $win_data_counter, win_cyc_counter: $n, len: ${offsetData.size}")
            // Example: bounds [4, 8, 12] give a span of 8 over n = 2, so the period is 4.
            computePeriod = (win_data_counter.toFloat() / n)
            val r = cycleBounds[0] until cycleBounds[1] // 通常只有2个点
            run {
                val (cycleRmsLocal, _) = Statistics.rmsAndSumOfSquares(offsetData, r)
                cycleRms = cycleRmsLocal
                for (i in r) {
                    cycleSum += offsetData[i]
                }
            }
            // compute mean amplitude level over one-cycle range
            cycleMean = cycleSum.toFloat() / (r.last - r.first + 1)
        } else {
            MeasureLogType.ADCCycles.logi("win_cyc_counter: $n, screenPix: $screenPix, len: ${offsetData.size}")
        }

        MeasureLogType.ADCCycles.logi("computePeriod: $computePeriod, cycleMean: $cycleMean, offsetOfAdcData: ${channelMeasureInfo.offsetOfAdcData}, delta: ${cycleMean - channelMeasureInfo.offsetOfAdcData}")
        return CycleResult(cycleBounds, computePeriod, cycleRms, cycleSum, cycleMean)
    }
}
