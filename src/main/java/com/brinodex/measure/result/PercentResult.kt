/*
 * Percentage result whose text is formatted once, on first read: negative values show as a
 * question mark, and others go through getPercent as a double.
 */
package com.brinodex.measure.result

import format.PercentFormatter.getPercent

class PercentResult(value: Float) : MeasureResult<Float>(value) {
    override val text: String by lazy { value.formatPercent() }

    private fun Float.formatPercent() = if (this < 0f) "?" else getPercent(toDouble())
}
