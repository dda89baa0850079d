/*
 * Draws a one-line preview of a waveform position: a horizontal line, a pair of bracket marks with
 * a down triangle above their centre, and an optional trigger-offset icon. All positions are kept
 * in reference units from 0 to referenceLength and are converted to pixels only at draw time by
 * scaleToPixels, so resizing the view never changes its state. Every public setter requests a
 * redraw. onDraw shifts the canvas by leftInset and then draws the line, the brackets and the icon
 * in that order, so the icon ends up on top.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.top.Orientation

class WaveformPreviewView : View {
    private val paint = Paint()
    var hideHorTrg: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    private val downTriangleIcon: Bitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.down_triangle)!!.toBitmap()
    }
    private val horTrgIcon: Bitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.preview_offset)!!.toBitmap()
    }
    var lineColor: Int = Color.WHITE
        set(value) {
            field = value
            postInvalidate()
        }
    var referenceLength: Float = 100f
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * These defaults are computed once from the initial referenceLength of 100, giving centres of
     * 50 and lengths of 100. Later changes to referenceLength do not move them.
     */
    var horTrgPosition = referenceLength / 2
        set(value) {
            field = value
            postInvalidate()
        }
    var borderCenter = referenceLength / 2
        set(value) {
            field = value
            postInvalidate()
        }
    var borderLength = referenceLength
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * Bracket edges in reference units, taken as centre minus and plus half the length. For
     * example, centre 50 and length 40 give edges at 30 and 70.
     */
    private val borderLeft: Float
        get() = borderCenter - borderLength / 2
    private val borderRight: Float
        get() = borderCenter + borderLength / 2

    var lineCenter = referenceLength / 2
        set(value) {
            field = value
            postInvalidate()
        }
    var lineLength = referenceLength
        set(value) {
            field = value
            postInvalidate()
        }
    private val lineLeft: Float
        get() = lineCenter - lineLength / 2
    private val lineRight: Float
        get() = lineCenter + lineLength / 2

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle)

    /**
     * 只绘制有效的区域
     */
    private val useHeight: Int
        get() = height
    /**
     * Width left after both insets. The left inset is applied by translating the canvas in onDraw,
     * so pixel x 0 here lands at leftInset on screen.
     */
    private val useWidth: Float
        get() = width - (leftInset + rightInset)

    private var leftInset: Float = 10.0f
    private var rightInset: Float = 10.0f

    /**
     * Builds an open bracket: a vertical stroke at refXPos from a quarter to three quarters of the
     * height, with 10 px ticks at both ends pointing inward (right for Left, left for Right). With
     * a height of 40 the stroke runs from y 10 to y 30. Any other orientation returns an empty
     * path, which draws nothing.
     */
    private fun createArrowPath(orientation: Orientation, refXPos: Float): Path {
        val offsetY = useHeight / 4
        val triangleOffset = 10
        val pathHeight = useHeight / 2
        val path = Path()

        when (orientation) {
            Orientation.Left -> {
                path.apply {
                    moveTo(refXPos + triangleOffset, offsetY.toFloat())
                    lineTo(refXPos, offsetY.toFloat())
                    lineTo(refXPos, (offsetY + pathHeight).toFloat())
                    lineTo(refXPos + triangleOffset, (offsetY + pathHeight).toFloat())
                }
            }
            Orientation.Right -> {
                path.apply {
                    moveTo(refXPos - triangleOffset, offsetY.toFloat())
                    lineTo(refXPos, offsetY.toFloat())
                    lineTo(refXPos, (offsetY + pathHeight).toFloat())
                    lineTo(refXPos - triangleOffset, (offsetY + pathHeight).toFloat())
                }
            }
            else -> {
            }
        }
        return path
    }

    /**
     * Maps reference units to pixels linearly. With width 220 and insets of 10, useWidth is 200,
     * so 25 out of 100 becomes 50 px, which appears at 60 px after the canvas shift.
     */
    private fun scaleToPixels(posOfRef: Float): Float {
        return posOfRef * (useWidth / referenceLength)
    }

    private fun drawHorTrgIcon(canvas: Canvas) {
        if (hideHorTrg) {
            return
        }
        // A position at or past the line's right end is pinned to that end, and one that scales
        // below 0 is clamped to 0. For example, with a line from 0 to 100 and a position of 120,
        // the icon is drawn at the scaled 100. The icon is then centred on that x and placed at
        // the top.
        val left = when {
            horTrgPosition >= lineRight ->
                scaleToPixels(lineRight)
            else ->
                scaleToPixels(horTrgPosition).coerceAtLeast(0f)
        }
        canvas.drawBitmap(horTrgIcon, left - horTrgIcon.width / 2, 0f, paint)
    }

    private fun drawCenterLine(canvas: Canvas) {
        // All draw steps share one Paint, so each step sets its own colour and style before
        // drawing.
        paint.apply {
            paint.color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        val y = (useHeight) / 2f
        val xLeft = scaleToPixels(lineLeft)
        val xRight = scaleToPixels(lineRight)
        canvas.drawLine(xLeft, y, xRight, y, paint)
    }

    private fun drawBorders(canvas: Canvas) {
        paint.apply {
            paint.color = ContextCompat.getColor(context, R.color.top_border)
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        scaleToPixels(borderLeft).let {
            canvas.drawPath(createArrowPath(Orientation.Left, it), paint)
        }
        scaleToPixels(borderRight).let {
            canvas.drawPath(createArrowPath(Orientation.Right, it), paint)
        }
        // Drawn with a null paint, so the border colour set above has no effect on the bitmap.
        canvas.drawBitmap(
            downTriangleIcon,
            scaleToPixels(borderCenter) - downTriangleIcon.width / 2,
            0f,
            null
        )
    }

    /**
     * Sets the bracket centre and length in reference units, and the edges follow from them.
     */
    fun setBorder(borderCenter: Float, borderLength: Float) {
        this.borderCenter = borderCenter
        this.borderLength = borderLength
        postInvalidate()
    }

    /**
     * Sets the centre line in reference units. Its right end is also the limit that drawHorTrgIcon
     * clamps the trigger icon against.
     */
    fun setLine(center: Float, length: Float) {
        lineCenter = center
        lineLength = length
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val mCanvas = canvas ?: return
        // save and restore confine the inset shift to the three draw calls between them.
        mCanvas.save()
        mCanvas.translate(leftInset, 0f)
        drawCenterLine(mCanvas)
        drawBorders(mCanvas)
        drawHorTrgIcon(mCanvas)
        mCanvas.restore()
    }

    /**
     * The insets are chosen here from the new width. A view 50 px wide or narrower gets no insets,
     * and useWidth and onDraw read the new values on the next draw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Side insets only apply when the view is wide enough
        if (w > 50) {
            leftInset = 10.0f
            rightInset = 10.0f
        } else {
            leftInset = 0.0f
            rightInset = 0.0f
        }
    }
}
