/*
 * Supplies the nano-to-giga prefix table for base symbol U.
 */
package units

class NanoScaleUnitsU {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = nanoToGigaUnits("U")
  }
}
