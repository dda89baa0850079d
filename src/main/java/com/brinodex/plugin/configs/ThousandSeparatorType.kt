/*
 * `fromIndex` maps 0 to `Symbol` and every other index to `Space`; `current` starts as `Symbol`
 * until `setCurrent` is called.
 */
package com.brinodex.plugin.configs

enum class ThousandSeparatorType(val index: Int) {
    Symbol(0),
    Space(1);

    fun toInt() = index

    companion object {
        fun fromIndex(index: Int) = if (index == 0) Symbol else Space
        var current = fromIndex(0)
        fun setCurrent(index: Int) { current = fromIndex(index) }
    }
}
