/*
 * Bundles a unit table with precision settings so that format needs only the value. It runs
 * formatValue, passes the number through NumberFormatter, and appends the unit with no space.
 */
package units

import com.brinodex.util.NumberFormatter
import com.brinodex.util.units.PrecisionType

open class UnitFormatter(
  private val units: Map<Int, UnitCell> = emptyMap(),
  private val precisionType: PrecisionType = PrecisionType.KeepDecimalPlaces,
  private val significantDigits: Int = 0,
  private val defaultUnitIndex: Int = 0
) {

  fun format(value: Long): String = units.formatValue(
    value, precisionType, significantDigits, defaultUnitIndex).let {
      """${NumberFormatter.format(it.value)}${it.unit}"""
    }

}
