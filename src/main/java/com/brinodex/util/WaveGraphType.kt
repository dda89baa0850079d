/*
 * Three graph types; toInt gives codes 0, 1 and 2, matching declaration order.
 */
package com.brinodex.util

enum class WaveGraphType {
    Point,
    Vector,
    Magnify;

    fun toInt(): Int {
        return when (this) {
            Point -> 0
            Vector -> 1
            Magnify -> 2
        }
    }

    companion object
}
