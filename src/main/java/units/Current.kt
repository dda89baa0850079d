/*
 * Current amount whose symbol and scaling come from CurrentUnits at precision key 4.
 */
package units

class Current(value: Long) : UnitValueBase(value) {
    override val units: Map<Int, UnitCell>
        get() = CurrentUnits.units
    override val precision = 4
}
