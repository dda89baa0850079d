/*
 * Scans a channel's screen samples once to find the largest and smallest values and where they
 * occur, returning them as VerticalResults1.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.measure.MeasureLogType

internal object ExtremesFinder {
    //找到最大值和最小值的位置
    fun findExtremes(channelMeasureInfo: ChannelMeasureInfo): VerticalResults1 {
        val adcs = channelMeasureInfo.dataToScreen
        MeasureLogType.ADCResultVer.logi("before: adcs: ${adcs.size}")
        var maxPosition = 0
        var minPosition = 0
        var max: Short = -1
        var min: Short = -1
        // Index 0 seeds both extremes at position 0. Strict comparisons keep the first position of
        // a repeated extreme. An empty array leaves both values at -1 and both positions at 0.
        adcs.forEachIndexed { index, value ->
            if (index == 0) {
                max = value
                min = max
            } else if (value > max) {
                max = value
                maxPosition = index
            } else if (value < min) {
                min = value
                minPosition = index
            }
        }
        MeasureLogType.ADCResultVer.logi("after: max: $max, min: $min")

        return VerticalResults1(maxPosition, minPosition, max.toInt(), min.toInt())
    }
}
