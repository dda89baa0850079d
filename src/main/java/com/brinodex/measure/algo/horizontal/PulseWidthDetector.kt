/*
 * Measures pulse widths by walking a channel's offset data and running a phase analysis whenever a
 * sample leaves the band around the midline. Each analysis yields a positive and a negative width.
 * The last pair with both widths positive gives the reported widths and duty ratios, and all
 * positive widths form the pulse list.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.trend.CheckDataRange
import com.brinodex.measure.algo.trend.FallRaiseTrend
import com.brinodex.measure.algo.trend.MiddleWindow
import com.brinodex.measure.algo.trend.PhaseTrend
import com.brinodex.measure.algo.trend.RaiseFallTrend
import com.brinodex.measure.algo.trend.TrendCheckResult
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import java.util.LinkedList

// 脉冲
object PulseWidthDetector {

    fun measurePulseWidths(channelMeasureInfo: ChannelMeasureInfo, context: PulseContext): PulseWidthsResult {

        val data = channelMeasureInfo.offsetData
        val (step, ampHalf, ampLow, ampHigh)= context
        val result = LinkedList<TrendCheckResult>()
        val len = data.size
        MeasureLogType.ADCPulse.logi("computeWidth ampHalf: $ampHalf ampLow: $ampLow ampHigh: $ampHigh")
        val centerWindow = MiddleWindow(ampHalf, ampLow, ampHigh)
        val sliding = CheckDataRange(0, len, step, data)

        val risingTrend: PhaseTrend = RaiseFallTrend(centerWindow)
        val fallingTrend: PhaseTrend = FallRaiseTrend(centerWindow)

        var moveIndex = 0

        // A sample below ampLow starts the rising analysis and one above ampHigh starts the
        // falling one. Inside the band the scan moves one sample on, and the window start is kept
        // equal to moveIndex.
        while (moveIndex < len) {
            val read = data[moveIndex]
            if (read < ampLow) {
                // read value is below the low threshold
                val currentWidth = risingTrend.analyze(sliding)
                result.add(currentWidth)
                moveIndex = currentWidth.resetPosition
            } else if (read > ampHigh) {
                // read value is above the high threshold
                val currentWidth = fallingTrend.analyze(sliding)
                result.add(currentWidth)
                moveIndex = currentWidth.resetPosition
            } else {
                moveIndex += 1
            }
            sliding.start = moveIndex
        }

        // If no pair has both widths positive, both widths become -1.
        val (p, n) = result.lastOrNull { it.pWidth.width > 0 && it.nWidth.width > 0 }.let {
            if (it == null) {
                Pair(-1, -1)
            } else {
                Pair(it.pWidth.width, it.nWidth.width)
            }
        }

        MeasureLogType.ADCPulse.logi("$p, $n")
        // Duty is each width over their sum, e.g. p 30 and n 70 give 0.3 and 0.7, and -1 marks an
        // unavailable ratio.
        val (pPercent, nPercent) = if (p == -1 || n == -1 || p + n == 0) {
            Pair(-1f, -1f)
        } else {
            val sum = (p + n).toFloat()
            Pair(p.div(sum), n.div(sum))
        }

        // Pairs are flattened in order, positive then negative, and entries without a positive
        // width are dropped.
        val resultSet = mutableListOf<TrendWidth>()
        result.forEach {
            resultSet.addAll(listOf(it.pWidth, it.nWidth))
        }

        val list = mutableListOf<TrendWidth>()

        resultSet.forEach {
            if (it.width > 0) {
                list.add(it)
            }
        }

        return PulseWidthsResult(result, list, pPercent, nPercent, p, n)
    }
}
