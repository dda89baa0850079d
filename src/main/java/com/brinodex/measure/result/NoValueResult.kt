/*
 * Singleton result for a missing measurement; its text is always the question-mark placeholder.
 */
package com.brinodex.measure.result

object NoValueResult : MeasureResult<Unit>(Unit) {
    private const val placeholder = "?"

    override val text: String
        get() = placeholder
}
