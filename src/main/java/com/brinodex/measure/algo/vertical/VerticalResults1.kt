/*
 * Holds the extreme values and their positions, flagging clipping when max exceeds 32000 or min
 * falls below -32000.
 */
package com.brinodex.measure.algo.vertical

import kotlin.math.abs

data class VerticalResults1(
    val maxPosition: Int,
    val minPosition: Int,
    val max: Int,
    val min: Int
) {
    val range = abs(max - min)
    val maxClipped = max > 32000
    val minClipped = min < -32000

    companion object
}
