/*
 * Thresholds: mid for crossing phases, low for Base, high for Top.
 */
package com.brinodex.measure.algo.trend

data class MiddleWindow(val mid: Float, val low: Float, val high: Float)
