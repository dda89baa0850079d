/*
 * Holds the x positions of the two draggable lines; both default to -1.
 */
package com.brinodex.vds.launch.waveformscope.gesture

data class TorviTiaPoints(val x1Point: Int = -1, val x2Point: Int = -1)
