/*
 * Holds top and base levels plus a validity flag, and span caches their absolute difference.
 */
package com.brinodex.measure.algo.vertical

import kotlin.math.abs

data class VerticalEdgeResult(
    val top: Int,
    val base: Int,
    val isValid: Boolean,
) {
    val span = abs(top - base)

    override fun toString(): String = "VerticalResults3(top=$top, base=$base, valid=$isValid)"
}
