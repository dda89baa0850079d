/*
 * Supplies the pico-to-mega prefix table for base symbol U.
 */
package units

class PicoScaleUnitsU {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = picoToMegaUnits("U")
  }
}
