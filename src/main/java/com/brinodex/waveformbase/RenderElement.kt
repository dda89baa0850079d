/*
 * Draw instructions that the graphs produce and WaveformRenderer dispatches on by subtype. Path
 * and point variants carry only a colour, while the transformed path also carries a scale, a pivot
 * and a translation that are applied at draw time.
 */
package com.brinodex.waveformbase

import android.graphics.Bitmap
import android.graphics.Path
import app.buffer.PooledFloatArray

// 渲染指令
sealed class RenderElement {
    class BitmapElement protected constructor() : RenderElement() {
        lateinit var bitmap: Bitmap
            private set
    }

    /**
     * transformation should to be process in draw function call
     */
    class TransformedPathElement(
        val path: Path,
        val color: Int,
        val scaleY: Float,
        val scaleX: Float,
        val pivotX: Float,
        val pivotY: Float,
        val translateY: Float,
        val translateX: Float
    ) : RenderElement()

    /**
     * The path is the graph's own Path object, so a later setCurve rewinds and rebuilds what this
     * element draws.
     */
    class PathElement(val path: Path, val color: Int) : RenderElement()

    class PointsElement(val points: PooledFloatArray, val color: Int) : RenderElement()
}
