/*
 * Groups the most-hit histogram bins of a lower and an upper half with the count requested for
 * each.
 */
package com.brinodex.measure.algo.vertical

data class HitCandidates(
    val bases: List<HitTag>,
    val tops: List<HitTag>,
    // note: count 一般是5
    val count: Int
) {
    override fun toString(): String {
        return "bases: ${bases.joinToString()}, tops: ${tops.joinToString()}, count: $count"
    }
}
