/*
 * Scans a channel's offset data and records each rising or falling edge found by the trend
 * locators, returning them as an EdgesResult.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.measure.algo.trend.CheckDataRange
import com.brinodex.measure.algo.trend.EdgeTrend
import com.brinodex.measure.algo.trend.FallEdgeTrend
import com.brinodex.measure.algo.trend.RaiseEdgeTrend
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import java.util.LinkedList

object HorizontalEdgeDetector {

    fun detectEdges(channelMeasureInfo: ChannelMeasureInfo, context: EdgeContext): EdgesResult {
        val data = channelMeasureInfo.offsetData
        val (step, amplitudeMiddle, thresholdHigh, thresholdLow) = context
        val edgeSet = LinkedList<TrendWidth>()
        val length = data.size
        val sliding = CheckDataRange(0, length, step, data)
        val detectRise: EdgeTrend = RaiseEdgeTrend(thresholdLow, thresholdHigh)
        val detectFall: EdgeTrend = FallEdgeTrend(thresholdLow, thresholdHigh)
        var moveIndex = 0
        // The shared window's start is kept equal to moveIndex, and the loop only moves on when a
        // locator returns a position past the current index.
        while (moveIndex < length) {
            val read = data[moveIndex]
            // A sample below the midline starts a rising-edge search and one above starts a
            // falling-edge search, while a sample exactly on the midline is skipped.
            if (read < amplitudeMiddle) {
                // 上升沿，向上趋势
                val result = detectRise.locateEdge(sliding)
                //从 result.position 重新开始
                moveIndex = result.position

                // Each edge is stored with width 1, so it passes the width filter in EdgesResult.
                edgeSet.add(TrendWidth(Positive, result.edgePos, 1))
            } else if (read > amplitudeMiddle) {
                // 下降沿 向下趋势
                val result = detectFall.locateEdge(sliding)
                moveIndex = result.position
                edgeSet.add(TrendWidth(Negative, result.edgePos, 1))
            } else {
                moveIndex++

            }
            sliding.start = moveIndex
        }
        return EdgesResult(edgeSet)
    }

}
