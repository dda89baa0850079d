/*
 * Singleton result with no value whose display text is a dash.
 */
package com.brinodex.measure.result

object NoDelayResult : MeasureResult<Unit>(Unit) {
    override val text: String
        get() = "-"
}
