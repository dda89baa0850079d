/*
 * Supplies the nano-to-giga prefix table for base symbol V.
 */
package units

class NanoScaleUnitsV {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = nanoToGigaUnits("V")
  }
}
