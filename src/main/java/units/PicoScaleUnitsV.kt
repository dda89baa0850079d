/*
 * Supplies the pico-to-mega prefix table for base symbol V.
 */
package units

class PicoScaleUnitsV {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = picoToMegaUnits("V")
  }
}
