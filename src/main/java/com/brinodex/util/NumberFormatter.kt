/*
 * Turns numbers into display text: formatValue goes through a metric-prefix unit formatter, and
 * format groups digits in threes on both sides of the decimal point.
 */
package com.brinodex.util

import com.brinodex.util.units.PrecisionType
import units.formatValue
import units.picoToMegaUnits

object NumberFormatter {
    /** A value in pico units, four significant digits with a metric prefix and no unit: 1.5e9 gives "1.500m". */
    fun formatValue(value: Double): String = picoToMegaUnits("")
        .formatValue(value.toLong(), PrecisionType.KeepValidNumbers, 4, 4).let { it.value + it.unit }

    fun format(
        valueStr: String,
        thousandsSeparator: String = ",",
        decimal: String = "."
    ): String {
        var value = valueStr
        var decimalPart: String? = null
        // The sign is taken off before grouping so that it is never counted as a digit, and it is
        // put back afterwards.
        val isNegative = value.startsWith("-")
        if (isNegative) {
            value = value.substring(1)
        }
        // The fraction is always split at '.', whatever decimal is, because decimal only sets the
        // mark written to the output.
        val dotIndex = value.indexOf('.')
        if (dotIndex != -1) {
            decimalPart = value.substring(dotIndex + 1)
            value = value.substring(0, dotIndex)
        }
        val result = StringBuilder(value)
        // Grouping runs on the reversed digits so that runs of three count from the units digit:
        // "1234567" reverses to "7654321", gets separators at indexes 3 and 7, and reverses back
        // to "1,234,567".
        result.reverse()
        if (thousandsSeparator.isNotEmpty()) {
            var i = 3
            while (i < result.length) {
                result.insert(i, thousandsSeparator)
                i += 3 + 1
            }
        }
        result.reverse()
        if (isNegative) {
            result.insert(0, '-')
        }
        if (decimalPart != null) {
            val decimalBuilder = StringBuilder(decimalPart)
            var i = 3
            // The fraction is grouped from the left with the same separator, so "1234" becomes
            // "123,4", and "-1234567.1234" gives "-1,234,567.123,4".
            while (i < decimalBuilder.length) {
                decimalBuilder.insert(i, thousandsSeparator)
                i += 3 + 1
            }
            result.append(decimal + decimalBuilder)
        }
        return result.toString()
    }
}
