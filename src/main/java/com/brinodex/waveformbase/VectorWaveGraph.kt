/*
 * Keeps one untransformed path built from the curve, together with x/y scale, origin and offsets
 * that are never baked into the path. createElement hands all of them to the renderer in a
 * TransformedPathElement, which applies them with canvas operations. getScreenRange applies the x
 * part of that transform to the curve's range, and getPointAt uses that range to map a cursor x to
 * a sample.
 */
package com.brinodex.waveformbase

import android.graphics.Color
import android.graphics.Path
import app.buffer.forEachInt
import app.buffer.getIntAt
import app.buffer.isNotEmptyData
import com.brinodex.util.OPoint
import com.brinodex.util.Span
import com.brinodex.util.WaveGraphType
import kotlin.math.max

// path graph, scaled and translated when it is drawn
open class VectorWaveGraph(
    channel: Int = -1,
    color: Int = Color.GREEN,
    visible: Boolean = false,
    tag: String = ""
) : WaveGraph(
    channel,
    color, visible, WaveGraphType.Vector, tag
) {
    private val path: Path = Path()

    /**
     * The transform state starts as identity and is read only by getScreenRange and createElement,
     * so the setters need no rebuild.
     */
    private var xScale = 1f
    private var yScale = 1f
    private var xOffset = 0f
    private var yOffset = 0f
    private var originX = 0f
    private var originY = 0f
    private var curve: WaveformCurve? = null


    // rebuilds the path from the samples, spread evenly over the screen range
    private fun rebuildPath(curve: WaveformCurve) {
        path.rewind()
        val dataArray = curve.data
        if (dataArray.isNotEmptyData()) return
        val gap = curve.screenRange.length.toFloat() / max(1, dataArray.size() - 1)
        var x = curve.screenRange.start.toFloat()
        var y = dataArray.getIntAt(0)
        path.moveTo(x, scaleY(y))
        dataArray.forEachInt { value ->
            y = value
            path.lineTo(x, scaleY(y))
            x += gap
        }
    }

    //todo transform and scale combines.
    fun getPointAt(x: Int): OPoint? {
        val xCursor = max(0, x)
        curve?.let { curve ->
            val span = getScreenRange()
            if (!span.contains(xCursor)) return null
            val xyScale = curve.data.size().toDouble() / span.length + 0.1
            val xSampleScale = xyScale.toInt()
            val idx = xCursor - span.start
            // Sparse mapping: with a step of 2, a cursor 10 past the start reads sample 20.
            val index = (if (xSampleScale > 1) idx * xSampleScale else idx).toInt()
            // The index is clamped straight to the last sample, so a cursor near the end of a
            // dense curve never reads past the data.
            val indexFin = if (index < 0) 0 else if (index > (curve.data.size() - 1)) (curve.data.size() - 1) else index
            return OPoint(x, curve.data.getIntAt(indexFin))
        } ?: return OPoint(x, 0)
    }

    /**
     * Example: start 100, length 50, origin 0, xScale 2 and xOffset 10 give a start of 210 and a
     * length of 100.
     */
    fun getScreenRange(): Span.FirstSpan {
        return curve?.run {
            screenRange?.let {
                Span.FirstSpan(
                    ((it.start - originX) * xScale + originX + xOffset).toInt(),
                    (it.length * xScale).toInt()
                )
            }
        } ?: Span.FirstSpan(0, 0)
    }

    fun setCurve(curve: WaveformCurve) {
        this.curve = curve
        rebuildPath(curve)
    }

    fun setXOffset(value: Float) {
        xOffset = value
    }

    fun setYOffset(value: Float) {
        yOffset = value
    }

    fun setOrigin(x: Float, y: Float) {
        originX = x
        originY = y
    }

    fun setXScale(value: Float) {
        xScale = value
    }

    fun setYScale(value: Float) {
        yScale = value
    }

    open fun createElement(): RenderElement {
        // Arguments follow the constructor's y-before-x order for scale and translation.
        return RenderElement.TransformedPathElement(path, color, yScale, xScale, originX, originY, yOffset, xOffset)
    }
}
