/*
 * Pixel value on pixelUnits whose precision getter always returns 0.
 */
package units

class PixelValue(value: Long) : UnitValueBase(value) {
  override val units: Map<Int, UnitCell>
    get() = pixelUnits
  override val precision: Int
    get() = 0
}
