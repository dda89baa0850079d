/*
 * Wraps a Long read against percentUnits with precision 1; toString formats with KeepValidNumbers
 * and the arguments 4 and 1.
 */
package units

import com.brinodex.util.units.PrecisionType

class PercentValue(value: Long) : UnitValueBase(value) {
  companion object Holder

  override val units: Map<Int, UnitCell>
    get() = percentUnits
  override val precision: Int = 1

  override fun toString(): String = format(PrecisionType.KeepValidNumbers, 4, 1)
}
