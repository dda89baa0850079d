/*
 * Supplies the pico-to-mega prefix table for base symbol W.
 */
package units

class PicoScaleUnitsW {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = picoToMegaUnits("W")
  }
}
