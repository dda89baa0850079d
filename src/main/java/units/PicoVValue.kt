/*
 * Wraps a Long read against picoVoltUnits, with precision fixed at 4.
 */
package units

class PicoVValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = picoVoltUnits
  override val precision: Int = 4
}
