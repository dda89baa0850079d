/*
 * Wraps a Long read against nanoVoltUnits with precision 3. The Double constructor passes its
 * input and maxSampleRate to clampToOrderedRange, then truncates toward zero.
 */
package units

import com.brinodex.util.NumberUtils.clampToOrderedRange

class NanoVValue(value_: Long) : UnitValueBase(value_) {
  override val units: Map<Int, UnitCell>
    get() = nanoVoltUnits
  override val precision: Int = 3

  constructor(value_: Double) : this(clampToOrderedRange(maxSampleRate, value_).toLong())
}
