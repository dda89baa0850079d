/*
 * Three measurement error cases: none, one holding a data length and screen pixel count, and one
 * holding a step.
 */
package com.brinodex.plugin.measure

sealed class MeasureError {
    object NoError : MeasureError()
    data class LengthError(val dataLength: Int, val screenPix: Int) : MeasureError()
    data class StepError(val step: Float) : MeasureError()
}
