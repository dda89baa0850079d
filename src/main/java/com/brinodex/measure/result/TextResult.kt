/*
 * A measurement result whose display text is fixed at construction alongside its value.
 */
package com.brinodex.measure.result

open class TextResult<T>(value: T, private val _text: String) : MeasureResult<T>(value) {
    override val text: String get() = _text
}
