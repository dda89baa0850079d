/*
 * Start index and thresholds used by CrossingFinder for the period search.
 */
package com.brinodex.measure.algo.horizontal

data class CycleContext(
    val cycleStartPosition: Int,//起始点
    val pkMiddle: Float,
    val periodThresholdLow: Float,//门限值
    val periodThresholdHigh: Float
)
