/*
 * Wraps a Long read against picoSecondUnits, with precision fixed at 4.
 */
package units

class PicoSValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = picoSecondUnits
  override val precision: Int = 4

  companion object Holder
}
