/*
 * Draws render elements onto a Canvas with one shared stroke Paint, whose colour is overwritten by
 * each element before drawing. draw dispatches on the sealed subtype. Point data is read out of
 * its pooled buffer through pointDrawer, which holds the canvas only for the length of one
 * drawPoints call.
 */
package com.brinodex.waveformbase

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.buffer.FloatArrayConsumer
import app.buffer.applyFloatData

class WaveformRenderer {
    var paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
        private set
    /**
     * applyFloatData passes the floats to consume. The canvas is set just before that call and
     * cleared after it, so the consumer never keeps a canvas between draws.
     */
    private val pointDrawer = object : FloatArrayConsumer {
        private var canvas: Canvas? = null

        override fun consume(data: FloatArray) {
            // drawPoints reads the array as x,y pairs.
            this.canvas?.drawPoints(data, paint)
        }

        fun setCanvas(canvas: Canvas?) {
            this.canvas = canvas
        }
    }

    fun drawBitmap(canvas: Canvas, element: RenderElement.BitmapElement) {
        val bitmap = element.bitmap
        // The recycled check and the draw happen under the bitmap's monitor; drawing a recycled
        // Bitmap throws, so recycled bitmaps are skipped.
        synchronized(bitmap) {
            if (!bitmap.isRecycled) {
                canvas.drawBitmap(bitmap, 1f, 0f, paint)
            }
        }
    }

    fun drawTransformedPath(canvas: Canvas, element: RenderElement.TransformedPathElement) {
        paint.color = element.color
        // save and restore confine the transform to this path. Because translate follows scale,
        // the offsets are multiplied by the scale.
        canvas.save()
        canvas.scale(element.scaleX, element.scaleY, element.pivotX, element.pivotY)
        canvas.translate(element.translateX, element.translateY)
        canvas.drawPath(element.path, paint)
        canvas.restore()
    }

    fun drawPoints(canvas: Canvas, element: RenderElement.PointsElement) {
        paint.color = element.color
        element.points.also { points ->
            pointDrawer.setCanvas(canvas)
            points.applyFloatData(pointDrawer)
            pointDrawer.setCanvas(null)
        }
    }

    fun drawPath(canvas: Canvas, element: RenderElement.PathElement) {
        paint.color = element.color
        canvas.drawPath(element.path, paint)
    }

    fun draw(canvas: Canvas, element: RenderElement) {
        // Exhaustive over the sealed class, so adding a subtype forces a new branch here.
        when (element) {
            is RenderElement.BitmapElement -> drawBitmap(canvas, element)
            is RenderElement.PathElement -> drawPath(canvas, element)
            is RenderElement.PointsElement -> drawPoints(canvas, element)
            is RenderElement.TransformedPathElement -> drawTransformedPath(canvas, element)
        }
    }
}
