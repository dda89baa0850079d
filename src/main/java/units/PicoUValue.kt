/*
 * Wraps a Long read against picoUUnits, with precision fixed at 4.
 */
package units

class PicoUValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = picoUUnits
  override val precision: Int = 4
}
