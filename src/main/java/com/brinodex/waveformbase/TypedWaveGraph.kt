/*
 * Stores one graph's geometry either as a Path or as a flat buffer of interleaved x,y floats,
 * depending on its type. setCurve records the curve and type and rebuilds the matching form, and
 * createElement wraps that same live object for the renderer. Sample values pass through the
 * inherited scaleY clamp, so setRange must come before setCurve to take effect. getPointAt maps a
 * screen x back to a sample of the stored curve.
 */
package com.brinodex.waveformbase

import android.graphics.Color
import android.graphics.Path
import app.buffer.PooledFloatArray
import app.buffer.forEachInt
import app.buffer.forEachIndexedInt
import app.buffer.getIntAt
import app.buffer.isNotEmptyData
import app.buffer.setFloatAt
import com.brinodex.util.OPoint
import com.brinodex.util.Span
import com.brinodex.util.WaveGraphType
import kotlin.math.max
import kotlin.math.min

//type-awared
//for points storage
class TypedWaveGraph(
    channel: Int = -1,
    color: Int = Color.GREEN,
    visible: Boolean = false,
    type: WaveGraphType = WaveGraphType.Vector,
    tag: String = ""
) : WaveGraph(
    channel,
    color, visible, type, tag
) {
    /**
     * Interleaved x,y pairs. The buffer is replaced when the required size changes, so elements
     * created earlier keep the old buffer.
     */
    private var points: PooledFloatArray = PooledFloatArray.FloatArrayFactory(0).create()
    private val path = Path()

    /**
     * Null until setCurve is called and again after reset; getPointAt then returns (x, 0).
     */
    private var curve: WaveformCurve? = null

    // rebuilds the path from the samples, spread evenly over the screen range
    //todo 减重复代码
    private fun rebuildPath(curve: WaveformCurve) {
        path.rewind()
        val dataArray = curve.data
        if (dataArray.isNotEmptyData()) return
        // For example, a range 100 long with 11 samples gives a gap of 10; max(1, ...) keeps a
        // single sample from dividing by zero.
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

    private fun rebuildPoints(curve: WaveformCurve) {
        val dataArray = curve.data
        if (dataArray.isNotEmptyData()) return
        val screenRange = curve.screenRange
        var x = screenRange.start.toFloat()

        var gap = curve.scale
        if (curve.isDotted) {
            // Example: 100 samples, start 0, gap 3: 100/3 is 33.33 as a float, min(100 % 3, 1)
            // adds 1, and toInt gives 34 points, which is 68 floats.
            val ptsCount = run {
                val remainingData = dataArray.size() - screenRange.start
                val defaultPositionCount = remainingData / gap
                val extraPositionCount = min(remainingData % gap.toInt(), 1)
                defaultPositionCount + extraPositionCount
            }.toInt() * 2
            if (points.size() != ptsCount) {
                points = PooledFloatArray.FloatArrayFactory(ptsCount).create()
            }

            val drawDotStart = curve.startOffset
            var idx = drawDotStart.toInt()
            var jdx = 0
            // Keeps the samples whose index equals startOffset + gap*k truncated; with offset 0.5
            // and gap 2.5 those are 0, 3, 5, 8 and so on.
            dataArray.forEachIndexedInt { i, y ->
                if (i == idx) {
                    // x is the screen start plus the sample index, not a multiple of gap.
                    points.setFloatAt(jdx * 2, x + idx)
                    points.setFloatAt(jdx * 2 + 1, scaleY(y))
                    jdx++
                    idx = (drawDotStart + gap * jdx).toInt()
                }
            }
        } else {
            if (points.size() != dataArray.size() * 2) {
                points = PooledFloatArray.FloatArrayFactory(dataArray.size() * 2).create()
            }
            // Here the range is divided by the sample count, not by count-1 as in rebuildPath; 50
            // samples over 100 puts points 2 apart.
            gap = curve.screenRange.length.toFloat() / dataArray.size()
            dataArray.forEachIndexedInt { i, y ->
                points.setFloatAt(i * 2, x)
                points.setFloatAt(i * 2 + 1, scaleY(y))
                x += gap
            }
        }
    }

    /**
     * Chosen by the current type, so it matches whatever setCurve last rebuilt.
     */
    fun createElement(): RenderElement {
        return if (type == WaveGraphType.Point) {
            RenderElement.PointsElement(points, color)
        } else {
            RenderElement.PathElement(path, color)
        }
    }

    //todo transform and scale combines.
    fun getPointAt(x: Int): OPoint? {
        //todo optimize
        val xCursor = max(0, x)
        curve?.let { curve ->
            val span = getScreenRange()
            if (!span.contains(xCursor)) return null
            // The added 0.1 lets a ratio just under a whole number count as that number: 1999
            // samples over 1000 gives 2.099, so the step is 2.
            val xyScale = curve.data.size().toDouble() / span.length + 0.1
            val xSampleScale = xyScale.toInt()
            var index = xCursor - span.start
            if (xSampleScale > 1) {
                index *= xSampleScale
            }
            // Clamped to 0..span.end*step here and then to the last sample below.
            val indexFin = if (index < 0) 0 else if (index > span.end * xSampleScale) span.end * xSampleScale else index
            return OPoint(x, curve.data.getIntAt(if (indexFin > (curve.data.size() - 1)) (curve.data.size() - 1) else indexFin))
        } ?: return OPoint(x, 0)
    }

    /**
     * The untransformed curve range, or a zero span when no curve is set.
     */
    fun getScreenRange(): Span.FirstSpan {
        return curve?.run { screenRange } ?: Span.FirstSpan(0, 0)
    }

    /**
     * Copies the settings and clamp range but not the curve, path or points.
     */
    fun copy(): TypedWaveGraph {
        return TypedWaveGraph(channel, color, isVisible, type, tag).also { it.setRange(rangeMin, rangeMax) }
    }

    fun reset() {
        path.rewind()
        // Elements created earlier share this buffer and now hold no points.
        points.resize(0)
        curve = null
    }

    fun setCurve(curve: WaveformCurve, type: WaveGraphType) {
        this.curve = curve
        this.type = type
        if (type == WaveGraphType.Point) {
            rebuildPoints(curve)
        } else {
            rebuildPath(curve)
        }
    }
}
