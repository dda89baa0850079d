/*
 * Pairs a unit's display string with the ratio that a raw value is divided by for that unit.
 */
package units

data class UnitCell(val unitStr: String, val unitRatio: Long)
