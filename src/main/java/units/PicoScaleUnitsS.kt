/*
 * Supplies the pico-to-mega prefix table for base symbol s.
 */
package units

class PicoScaleUnitsS {
  companion object provider {

    fun createUnits(): Map<Int, UnitCell> = picoToMegaUnits("s")
  }
}
