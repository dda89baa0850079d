/*
 * Single-entry unit table, key 0 meaning "div" at ratio 100; the constructor is private.
 */
package units

class DivisionUnits private constructor() {
    companion object {
        val units: Map<Int, UnitCell>
            get() = mapOf(
                0 to UnitCell("div", 100)
            )
    }
}
