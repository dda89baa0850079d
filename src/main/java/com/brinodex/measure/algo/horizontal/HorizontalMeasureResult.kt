/*
 * Bundles the horizontal measurement outputs and exposes cycle, edge-time and edge-index figures
 * copied from them at construction. getEdgeIndices picks an index list by polarity, and toString
 * prints the four sub-results.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.util.NumberUtils.appendIndent

/**
 * 横向测量结果
 */
data class HorizontalMeasureResult(
        /**
         * 数据长度
         */
        private val length: Int,
        /**
         * 偏移值
         */
        private val offset: Int,
        /**
         * 周期计算结果
         */
        private val cycleResult2: CycleResult,

        private val valid: Boolean,
        /**
         * 脉冲宽度计算结果
         */
        val pulseTimesResult: PulseWidthsResult,
        /**
         * 边沿时间结果
         */
        private val edgeTimesResult: EdgeTimesResult,
        /**
         * 边沿结果
         */
        private val edgesResult: EdgesResult) {

    private val cycleTimes: List<Int> = cycleResult2.cycleBounds

    /**
     * These values are read once, when the result is built.
     */
    val cycleCount: Int = cycleResult2.cycleSum
    val cycleLow: Float = cycleResult2.cycleRms
    val cycleHigh: Float = cycleResult2.period
    val cycleAverage: Float = cycleResult2.cycleMean

    val risingEdgeCount: Int = edgeTimesResult.raiseTime
    val fallingEdgeCount: Int = edgeTimesResult.fallTime

    val positiveEdgeIndices: List<Int> = edgesResult.positiveEdgeIndices
    val negativeEdgeIndices: List<Int> = edgesResult.negativeEdgeIndices


    /**
     * Positive and Negative are top-level vals, so when compares by equality and needs an else,
     * and any other polarity gets an empty list.
     */
    fun getEdgeIndices(type: Polarity): List<Int> {
        return when (type) {
            Positive -> positiveEdgeIndices

            Negative -> negativeEdgeIndices

            else -> emptyList()
        }
    }


    /**
     * Length, offset and valid are left out of the text.
     */
    override fun toString(): String {
        return buildString {
            appendIndent().append(cycleResult2).append('\n')
            appendIndent().append(pulseTimesResult).append('\n')
            appendIndent().append(edgeTimesResult).append('\n')
            appendIndent().append(edgesResult).append('\n')
        }
    }
}
