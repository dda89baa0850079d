/*
 * Common contract of unit values: an absolute value, a display symbol and a precision-keyed unit
 * table.
 */
package units

interface UnitValue {
    fun abs(): UnitValue

    val symbol: String
    val units: Map<Int, UnitCell>
}
