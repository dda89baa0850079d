/*
 * Wraps a Long read against nanoUUnits, with precision fixed at 3.
 */
package units

class NanoUValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = nanoUUnits
  override val precision: Int = 3
}
