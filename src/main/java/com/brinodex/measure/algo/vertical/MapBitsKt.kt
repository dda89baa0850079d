/*
 * Maps a half-open index slice of an IntArray into a list, and takes an integer weighted average
 * over ValueCount entries.
 */
package com.brinodex.measure.algo.vertical

fun <T> IntArray.mapIndexedRange(
    from: Int,
    until: Int,
    transformer: (index: Int, value: Int) -> T,
): List<T> {
    val destination = arrayListOf<T>()
    for (index in from until until) {
        destination.add(transformer(index, this[index]))
    }
    return destination
}

fun List<ValueCount>.weightedAverage(): Int {
    return sumOf { it.value * it.count } / sumOf { it.occurrences }
}
