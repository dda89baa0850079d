/*
 * Supplies the nano-to-giga prefix table for base symbol W.
 */
package units

class NanoScaleUnitsW {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = nanoToGigaUnits("W")
  }
}
