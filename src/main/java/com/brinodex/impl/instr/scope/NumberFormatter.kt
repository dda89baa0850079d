/*
 * Formats Int and Long values with the default locale's NumberFormat, so grouping separators
 * follow that locale; both methods share one instance.
 */
package com.brinodex.impl.instr.scope

import java.text.NumberFormat

internal object NumberFormatter {
    private val numberFormat: NumberFormat = NumberFormat.getInstance()
    fun formatInt(i: Int): String {
        return numberFormat.format(i)
    }

    fun formatLong(l: Long): String {
        return numberFormat.format(l)
    }
}
