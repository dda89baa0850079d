/*
 * Wraps a Long read against nanoWattUnits, with precision fixed at 3.
 */
package units

class NanoWValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = nanoWattUnits
  override val precision: Int = 3
}
