/*
 * Runs an ordered list of TrendCursor phases over sampled data: construction chains the cursors,
 * walkPhases moves from the first phase until the end trend appears, and positionOf reads each
 * phase's index afterwards.
 */
package com.brinodex.measure.algo.trend

import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.vertical.PositiveIntConverter

/**
 * 针对趋势的分析
 */
abstract class TrendPhases(
    phaseList: List<TrendCursor>,
    private val endTrend: TrendType = phaseList.last().trendType
) {
    private val phases: List<TrendCursor> = phaseList

    init {
        linkPhases()
    }

    /** 从后向前链接各阶段，最后一个阶段链接回第一个 */
    private fun linkPhases() {
        var next = phases.first()

        if (phases.isNotEmpty()) {
            // Starting at size makes previous() return the last phase first, so it gets the first
            // phase as its successor.
            val iterator = phases.listIterator(phases.size)
            while (iterator.hasPrevious()) {
                val phase = iterator.previous()
                phase.current = next
                next = phase
            }
        }
    }

    /**
     * Returns raw indexes, not a length; TrendWidth's pair constructor converts (from, dest) into
     * start and dest - from.
     */
    protected fun measureSpan(
        trendFrom: TrendType,
        trendDest: TrendType
    ): Pair<Int, Int> {
        val posFrom = positionOf(trendFrom)
        val posDest = positionOf(trendDest)
        MeasureLogType.ADCResultHor.logi("${trendDest}:$posDest" + " - ${trendFrom}:$posFrom")
        return Pair(posFrom, posDest)
    }

    /**
     * 在指定范围[dataRange]中，通过阶段的转换，一直到结束阶段
     * @return 已遍历的索引位置
     */
    fun walkPhases(dataRange: CheckDataRange): Int {
        /** 清空上一次的索引 */
        phases.forEach { it.index = -1 }
        /** 转换到结束的状态 */
        var phase = phases.first()
        var pos = dataRange.start
        while (pos < dataRange.end) {
            // Read before the end check, so every pos below end must index into data.
            val value = dataRange.data[pos]
            if (phase.trendType == endTrend) {
                break
            }
            phase = phase.updateIfAccepted(pos, value)
            val step = PositiveIntConverter.toAtLeastOne(dataRange.step)
            pos += step
        }
        // If updateIfAccepted returned the end phase at position p, this is p plus one step;
        // otherwise it is the first pos at or past end.
        return pos
    }

    /**
     * 判断某个[trend]年代当中，是否存在该等级,存在则返回当前索引，否则返回-1
     */
    fun positionOf(trend: TrendType): Int = phases.find { it.trendType == trend }?.index ?: -1

    /**
     * @return (上升沿位置 下降沿位置)
     */
    fun riseFallPositions(): Pair<Int, Int> {
        val riseIndex = positionOf(TrendType.Raise)
        val fallIndex = positionOf(TrendType.Fall)
        return Pair(riseIndex, fallIndex)
    }
}
