/*
 * Result base type: text defaults to empty, and isNoValue matches only the NoValueResult
 * singleton.
 */
package com.brinodex.measure.result

open class MeasureResult<out T>(private val value: T) {
    open val text: String = ""

    val isNoValue: Boolean get() = this == NoValueResult
}
