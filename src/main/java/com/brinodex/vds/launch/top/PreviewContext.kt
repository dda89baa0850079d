/*
 * Derives the preview strip's geometry from a width and height. The height is split into quarters:
 * the bracket borders span the middle two quarters and the horizontal line sits at half height.
 * The line is inset 10 px at each end, so its length is width minus 20. Callers turn fractional
 * positions into pixels along that line and get bracket-shaped edge paths.
 */
package com.brinodex.vds.launch.top

import android.graphics.Path
import android.view.View

/// 创建预览上下文
data class PreviewContext(
    val width: Int,
    val height: Int,
    val heightPart: Int = height / 4,
    val borderStartY: Int = heightPart,
    val borderHeight: Int = heightPart * 2,
    val horizontalLineY: Float = heightPart * 2f,
    val horizontalLineStart: Float = 10f,
    val horizontalLineEnd: Float = width.toFloat() - horizontalLineStart,
    val horizontalLineLength: Float = horizontalLineEnd - horizontalLineStart
) {
    constructor(view: View) : this(view.width, view.height)

    fun createBorderPath(
        orientation: Orientation,
        x: Float,
    ): Path {
        val path = Path()
        // Left draws an opening bracket whose 10 px arms point right of x, and Right mirrors it.
        // For example, a height of 100 gives a vertical stroke from y 25 to 75. Any other
        // orientation returns an empty path.
        when (orientation) {
            Orientation.Left -> {
                path.moveTo(x + 10, borderStartY.toFloat())
                path.lineTo(x, borderStartY.toFloat())
                path.lineTo(x, (borderStartY + borderHeight).toFloat())
                path.lineTo(x + 10, (borderStartY + borderHeight).toFloat())
            }

            Orientation.Right -> {
                path.moveTo(x - 10, borderStartY.toFloat())
                path.lineTo(x, borderStartY.toFloat())
                path.lineTo(x, (borderStartY + borderHeight).toFloat())
                path.lineTo(x - 10, (borderStartY + borderHeight).toFloat())
            }

            else -> {
            }
        }
        return path
    }

    /**
     * On a 200 px wide view, 0.5 gives 0.5 × 180 = 90 px. The result excludes the start inset,
     * which callers add themselves.
     */
    fun scaleToPixels(value: Float): Float {
        return value * horizontalLineLength
    }
}
