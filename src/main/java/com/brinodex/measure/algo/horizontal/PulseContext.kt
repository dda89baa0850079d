/*
 * Pulse thresholds: pixel step, midline, and the low and high band bounds.
 */
package com.brinodex.measure.algo.horizontal

data class PulseContext(
        /**
         * 像素对应的时间
         */
        val step: Float,
        val amplitudeMiddle: Float,
        val pulseThresholdLow: Float,
        val pulseThresholdHigh: Float
)
