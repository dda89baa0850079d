/*
 * Sampling step and low/high amplitude thresholds for EdgeTimeMeasurer.
 */
package com.brinodex.measure.algo.horizontal

data class EdgeTimeContext(
    val step: Float,
    val edgeTimeThresholdLow: Float, // ampLow
    val edgeTimeThresholdHigh: Float, // ampHigh
)
