/*
 * Crossing state: none yet (FAILURE), falling, or rising.
 */
package com.brinodex.measure.algo.horizontal

enum class MeasureT {
    FAILURE, FALL, RISE
}
