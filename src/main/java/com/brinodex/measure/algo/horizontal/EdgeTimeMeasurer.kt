/*
 * Measures at most one rising and one falling edge in a channel's offset data, moving through
 * samples by a stride taken from the context. A first scan finds the first sample outside the
 * threshold band, which decides which edge is searched first; the second search resumes where the
 * first stopped. Each width is the index distance from the last sample on the starting side to the
 * first sample past the opposite threshold, so it is counted in samples.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.algo.vertical.PositiveIntConverter

/**
 * 边沿时间测量
 */
object EdgeTimeMeasurer {
    fun measure(
        channelMeasureInfo: ChannelMeasureInfo, context: EdgeTimeContext
    ): EdgeTimesResult {
        val offsetData = channelMeasureInfo.offsetData
        val step = PositiveIntConverter.toAtLeastOne(context.step)
        val edge_times: MutableList<TrendWidth> = ArrayList()
        val windowLength = offsetData.size
        val ampLow = context.edgeTimeThresholdLow
        val ampHigh = context.edgeTimeThresholdHigh

        MeasureLogType.EdgeTime.logd("ampLow:$ampLow, ampHigh:$ampHigh")

        /* Determine if waveform is rising or falling edge */
        var k = 0
        var rising_edge_start = 0
        var falling_edge_start = 0
        var count_rising = 0
        var count_falling = 0
        var measure_t = MeasureT.FAILURE
        //pick up transition values to determine if rising or falling edge
        //and find first crossing
        if (windowLength > 0) {
            while (k < windowLength) {
                val cs = offsetData[k].toFloat()
                // A sample below ampLow means the signal starts low, so the rising edge is
                // searched first; a sample above ampHigh means the falling edge comes first. If
                // neither occurs, measure_t stays FAILURE and no edge is searched.
                if (ampLow > cs) {
                    measure_t = MeasureT.RISE
                    break
                } else if (ampHigh < cs) {
                    measure_t = MeasureT.FALL
                    break
                }
                k += step
            }

            // 候选起点，只有找到完整边沿时才记为 rising_edge_start / falling_edge_start
            var edge_start = 0
            run outer@{
                if (measure_t == MeasureT.RISE) {
                    while (k < windowLength) {
                        val cs = offsetData[k].toFloat()
                        if (ampLow > cs) {
                            // The start keeps moving to the latest sample below ampLow, so the
                            // edge begins at the last low sample before ampHigh is reached;
                            // samples inside the band leave it unchanged.
                            edge_start = k
                        } else if (ampHigh <= cs) {
                            // Example: with ampLow 10, ampHigh 90 and step 1, data 0, 0, 50, 100,
                            // 100, 50, 0 give a rising edge at start 1 with width 2, then a
                            // falling edge at start 4 with width 2.
                            count_rising = k - edge_start
                            rising_edge_start = edge_start
                            edge_times.add(
                                TrendWidth(
                                    Polarity.Positive,
                                    edge_start,
                                    count_rising
                                )
                            )
                            break
                        }
                        k += step
                    }

                    // This search resumes at the high sample that ended the rising search, so that
                    // sample becomes edge_start before the drop below ampLow is sought.
                    while (k < windowLength) {
                        val cs = offsetData[k].toFloat()
                        if (ampHigh <= cs) {
                            edge_start = k
                        } else if (ampLow > cs) {
                            count_falling = k - edge_start
                            falling_edge_start = edge_start
                            edge_times.add(
                                TrendWidth(
                                    Polarity.Negative,
                                    edge_start,
                                    count_falling
                                )
                            )
                            break
                        }
                        k += step
                    }

                } else if (measure_t == MeasureT.FALL) {
                    // Mirror of the rising case: the falling edge is searched first, then the
                    // rising edge from where that search stopped.
                    while (k < windowLength) {
                        val cs = offsetData[k].toFloat()
                        if (ampHigh < cs) {
                            edge_start = k
                        } else if (ampLow >= cs) {
                            count_falling = k - edge_start
                            falling_edge_start = edge_start
                            edge_times.add(
                                TrendWidth(
                                    Polarity.Negative,
                                    edge_start,
                                    count_falling
                                )
                            )
                            break
                        }
                        k += step
                    }

                    while (k < windowLength) {
                        val cs = offsetData[k].toFloat()
                        if (ampLow > cs) {
                            edge_start = k
                        } else if (ampHigh <= cs) {
                            count_rising = k - edge_start
                            rising_edge_start = edge_start
                            edge_times.add(
                                TrendWidth(
                                    Polarity.Positive,
                                    edge_start,
                                    count_rising
                                )
                            )
                            break
                        }
                        k += step
                    }
                }
            }
        }
        // k exceeds windowLength only when a search ran to the end and the last stride overshot
        // it. Both times then become -1, even one already found, while edge_times keeps its edges.
        // With step 1, k stops exactly at windowLength and the counts are kept.
        if (k > windowLength) {
            count_falling = -1
            count_rising = -1
        }

        MeasureLogType.EdgeTime.logd("fallTime:$count_falling, raiseTime:$count_rising")
        MeasureLogType.EdgeTime.logd("edge_times:" + edge_times.joinToString())

        //only keep edges with positive width
        return EdgeTimesResult(
            edge_times.filter { it.width > 0 },
            count_rising,
            count_falling,
            rising_edge_start,
            falling_edge_start
        )
    }

}
