/*
 * Supplies the units for Current, rebuilt by picoToMegaUnits("A") on each access.
 */
package units

class CurrentUnits {
    companion object {
        val units: Map<Int, UnitCell>
            get() = picoToMegaUnits("A")
    }
}
