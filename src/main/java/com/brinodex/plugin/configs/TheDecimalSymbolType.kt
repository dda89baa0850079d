/*
 * `fromIndex` maps 0 to `Point` and any other index to `Comma`, and `current` starts as `Point`.
 */
package com.brinodex.plugin.configs

enum class TheDecimalSymbolType(val index: Int) {
    Point(0),
    Comma(1);

    fun toInt() = index

    companion object {
        fun fromIndex(index: Int) = if (index == 0) Point else Comma
        var current = fromIndex(0)
        fun setCurrent(index: Int) { current = fromIndex(index) }
    }
}
