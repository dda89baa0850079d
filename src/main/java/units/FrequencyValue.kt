/*
 * Wraps a Long counted in the index-0 unit of frequencyUnits, with precision 2; Double input goes
 * through the companion invoke.
 */
package units

import com.brinodex.util.NumberUtils.millisToNanos

class FrequencyValue(value: Long) : UnitValueBase(value) {
  companion object provider {
    /**
     * FrequencyValue(1.5) resolves here because no constructor takes a Double. It scales by the Hz
     * entry's factor, and toLong truncates toward zero and saturates outside the Long range.
     */
    operator fun invoke(i: Double): FrequencyValue = FrequencyValue((i * millisToNanos(1L)).toLong())
  }

  override val units: Map<Int, UnitCell>
    get() = frequencyUnits
  override val precision: Int = 2
}
