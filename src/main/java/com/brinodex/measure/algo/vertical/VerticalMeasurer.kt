/*
 * Measures top and base for a channel with a fresh VerticalCalculator on each call, so histogram
 * counts never carry over between measurements.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.measure.MeasureCustomConfig

object VerticalMeasurer {
    fun measure(
        channelMeasureInfo: ChannelMeasureInfo,
        customConfig: MeasureCustomConfig
    ): VerticalEdgeResult {
        return VerticalCalculator().measureBaseTop(
            channelMeasureInfo.dataToScreen,
            customConfig
        )
    }

}
