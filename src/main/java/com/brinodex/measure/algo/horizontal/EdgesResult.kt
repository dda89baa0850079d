/*
 * Splits detected edges into the start positions of rising and falling edges, keeping only entries
 * whose width is positive.
 */
package com.brinodex.measure.algo.horizontal

data class EdgesResult(private val edges: List<TrendWidth>) {
    val positiveEdgeIndices: List<Int> =
            edges.filter { e -> e.polarity == Polarity.Positive && e.width > 0 }
                    .map { it.start }

    val negativeEdgeIndices: List<Int> =
            edges.filter { e -> e.polarity == Polarity.Negative && e.width > 0 }
                    .map { it.start }


}
