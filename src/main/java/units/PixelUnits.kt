/*
 * Single pix unit with ratio 1, so pixel values are never scaled.
 */
package units

class PixelUnits {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = mapOf(Pair(0, UnitCell("pix", 1L)))
  }
}
