/*
 * Pairs a histogram bin index with its hit count.
 */
package com.brinodex.measure.algo.vertical

data class HitTag(
    val index: Int,
    val times: Int
) {

}
