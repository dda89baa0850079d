/*
 * Wraps a Long read against picoWattUnits, with precision fixed at 4.
 */
package units

class PicoWValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = picoWattUnits
  override val precision: Int = 4
}
