/*
 * Converts a Drawable to a Bitmap, reusing a BitmapDrawable's bitmap where possible, otherwise
 * drawing onto a new one.
 */
package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.drawableToBitmap(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight,
    config: Bitmap.Config? = null,
): Bitmap {
    // At intrinsic size this returns the drawable's own bitmap, not a copy.
    if (this is BitmapDrawable && (config == null || bitmap.config == config)) {
        if (width == intrinsicWidth && height == intrinsicHeight) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
    // Corners are saved as ints because setBounds updates the Rect that bounds returned.
    val oldBounds = bounds
    val x0 = oldBounds.left
    val y0 = oldBounds.top
    val x1 = oldBounds.right
    val y1 = oldBounds.bottom
    val bmp = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bmp))
    setBounds(x0, y0, x1, y1)
    return bmp
}
