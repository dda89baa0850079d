/*
 * Truncates a float to Int, raising anything below 1 to 1.
 */
package com.brinodex.measure.algo.vertical

object PositiveIntConverter {
    fun toAtLeastOne(value: Float): Int = if (value < 1f) 1 else value.toInt()
}
