/*
 * Zero-valued placeholder returned by failed subtractions; it has no units and an empty symbol,
 * and it formats and prints as an empty string.
 */
package units

import com.brinodex.util.units.PrecisionType

class EmptyValue : UnitValueBase(0) {
    override val precision = 0
    override val units: Map<Int, UnitCell>
        get() = mapOf()

    override val symbol: String
        get() = ""
    override fun format(
        precisionType: PrecisionType,
        precisionDigits: Int,
        maxDigits: Int
    ) = ""

    override fun toString(): String {
        return ""
    }
}
