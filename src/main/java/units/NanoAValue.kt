/*
 * Wraps a Long read against nanoAmpUnits, with precision fixed at 3.
 */
package units

class NanoAValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = nanoAmpUnits
  override val precision: Int = 3
}
