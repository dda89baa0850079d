/*
 * Turns a raw Long into a number string and a unit suffix. indexOfUnit picks the entry and the
 * value is divided by that entry's ratio. A missing entry, such as index -1 for an empty table,
 * falls back to ratio 1 and no unit.
 */
package units

import com.brinodex.util.units.PrecisionType
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

fun Map<Int, UnitCell>.formatValue(
  value: Long,
  type: PrecisionType,
  significantDigits: Int,
  defaultUnitIndex: Int = 0
): FormattedValue {
  val x : Int = indexOfUnit(value, defaultUnitIndex)
  val unitRatio : Long = get(x)?.unitRatio ?: 1L
  val valueD : Double = value.toDouble() / unitRatio
  // A fresh instance per call keeps this non-thread-safe formatter unshared. Grouping is off, so
  // the comma-to-dot swap only touches a decimal separator.
  val numberFormat : NumberFormat = NumberFormat.getNumberInstance().also {
    it.isGroupingUsed = false
  }
  return when (type) {
    PrecisionType.KeepValidNumbers -> {
      val numberOfDigitsOnLeft = valueD.toInt().toString().length
      numberFormat.also {
        it.roundingMode = RoundingMode.HALF_UP
        // For example, ratio 1000, value 2500 and significantDigits 4 give valueD 2.5 with one
        // digit on the left, so 3 fraction digits, producing 2.500 k. A minus sign counts as a
        // digit.
        val precision : Int = significantDigits - numberOfDigitsOnLeft
        it.minimumFractionDigits = precision
        it.maximumFractionDigits = precision
      }
      val formatted: String = numberFormat.format(valueD)
        .replace(",", ".")
      val unit : String = get(x)?.unitStr ?: ""
      FormattedValue(formatted, unit)
    }
    PrecisionType.KeepDecimalPlaces -> {
      numberFormat.roundingMode = RoundingMode.DOWN
      // Ratio 1000 has three zeros, which allows at most 3 decimals. With significantDigits 1, the
      // value 2567 truncates to 2.5.
      val decimals = Math.min(unitRatio.toString().length - 1, significantDigits)
      numberFormat.also {
        it.minimumFractionDigits = decimals
        it.maximumFractionDigits = decimals
      }
      val formatted: String = numberFormat.format(valueD)
        .replace(",", ".")
      val unit : String = get(x)?.unitStr ?: ""
      FormattedValue(formatted, unit)
    }
    PrecisionType.Minimalism -> {
      run {
        val decimals = Math.min(unitRatio.toString().length - 1, significantDigits)
        numberFormat.also {
          it.minimumFractionDigits = decimals
          it.maximumFractionDigits = decimals
          it.roundingMode = RoundingMode.HALF_UP
        }
      }
      val full: String = numberFormat.format(valueD)
        .replace(",", ".")
      // BigDecimal needs the dot form produced above, which is why the comma was replaced.
      var simple: String = BigDecimal(full).stripTrailingZeros().toPlainString()
      if (simple.endsWith(".0")) {
        simple = simple.substring(0, simple.length - 2)
      }
      // For example, 2.500 strips to 2.5, which is shorter and wins; 2.000 becomes 2.
      val formatted = when {
        full != simple && simple.length < full.length -> simple
        else -> full
      }
      val unit : String = get(x)?.unitStr ?: ""
      FormattedValue(formatted, unit)
    }
  }
}
