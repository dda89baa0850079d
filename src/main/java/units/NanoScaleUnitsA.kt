/*
 * Supplies the nano-to-giga prefix table for base symbol A.
 */
package units

class NanoScaleUnitsA {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = nanoToGigaUnits("A")
  }
}
