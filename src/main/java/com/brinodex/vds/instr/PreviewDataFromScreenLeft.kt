/*
 * Holds the preview positions in one shared length unit and converts them lazily into fractions of
 * wholeLength for drawing.
 */
package com.brinodex.vds.instr

data class PreviewDataFromScreenLeft(
    val horTrgPosition: Double = 50.0,
    val borderCenterX: Double = 30.0,
    val borderHalWidth: Double = 20.0,
    val wholeLength: Double = 101.0,
    val hideHorTrg: Boolean = false,
    val lineColor: Int = -1,
    val lineLength: Double = wholeLength,
    val lineCenterX: Double = wholeLength / 2,
) {
    /**
     * Example with the defaults: border 30 ± 20 over 101 gives about 0.099, 0.297 and 0.495; a
     * wholeLength of 0 yields Infinity or NaN.
     */
    private inline fun toPixels(d: Double) = (d / wholeLength).toFloat()

    /**
     * Each lazy value is computed once, on first read.
     */
    val centerXPixels by lazy { toPixels(borderCenterX) }
    val leftEdgePixels by lazy { toPixels(borderCenterX - borderHalWidth) }
    val rightEdgePixels by lazy { toPixels(borderCenterX + borderHalWidth) }
    val horTrgPixels: Float? by lazy { toPixels(horTrgPosition) }
}
