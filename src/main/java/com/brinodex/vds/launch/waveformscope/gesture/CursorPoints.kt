/*
 * Touch-coordinate positions of cursor lines X1, X2, Y1, Y2, each defaulting to -1.
 */
package com.brinodex.vds.launch.waveformscope.gesture

data class CursorPoints(
        val x1Point: Int = -1,
        val x2Point: Int = -1,
        val y1Point: Int = -1,
        val y2Point: Int = -1
)
