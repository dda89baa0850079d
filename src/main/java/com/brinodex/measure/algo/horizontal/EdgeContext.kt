/*
 * Step, amplitude middle and high/low edge thresholds for edge measurement.
 */
package com.brinodex.measure.algo.horizontal

data class EdgeContext(
    val step: Float,
    val amplitudeMiddle: Float,
    val edgeThresholdHigh: Float,//pk_hi
    val edgeThresholdLow: Float //pk_lo
)
