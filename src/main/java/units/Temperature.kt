/*
 * Temperature reading scaled by degreeUnits at precision key 1, printed with KeepValidNumbers, 4
 * and 1 as format arguments.
 */
package units

import com.brinodex.util.units.PrecisionType

class Temperature(value: Long) : UnitValueBase(value) {
    companion object;

    override val units: Map<Int, UnitCell>
        get() = degreeUnits
    override val precision = 1

    override fun toString(): String {
        return format(PrecisionType.KeepValidNumbers, 4, 1)
    }
}
