/*
 * Draws a horizontal scroll indicator: an outline around the whole window, with a shaded fill on
 * each side of a narrow clear gap that marks the current spot. draw reads position, minGap and
 * windowSize on every call. Callers therefore set the two public fields, and call resize when the
 * window changes, before the next frame.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Path.Direction
import app.ui.Size
import kotlin.math.max

/**
 * 滚动条
 */
class ScrollBarPainter(private var windowSize: Size) : PainterBase() {
    /**
     * Stroke paint for the 1-pixel outline around the whole window.
     */
    private val borderPaint: Paint
    /**
     * Fill paint shared by both shaded regions, left and right of the gap.
     */
    private val barPaint: Paint

    /**
     * Right edge, in pixels, of the left shaded region. A negative value skips that region, but
     * the right region is still placed at position plus the gap.
     */
    var position = 300  //从0开始，比如为0，则表示位于最左端
    /**
     * draw raises any value below 2 to 2, so the clear gap is never narrower than 2 pixels.
     */
    var minGap = 4  //最小间距（根据内容进行调整）

    override fun draw(canvas: Canvas) {
        // Saving here lets the restore at the end undo the 1-pixel translate, so later drawing on
        // this canvas is not shifted.
        canvas.save()
        //WaveUI坐标到Canvas坐标
        canvas.translate(0f, 1f)
        // The outline is inset by one pixel on each side, so the stroke stays inside the window
        // after the 1-pixel shift.
        canvas.drawRect(1f, 1f, windowSize.width.toFloat() - 2, windowSize.height.toFloat() - 2, borderPaint)

        if (position >= 0) {
            canvas.save()
            canvas.drawRect(0f, 0f, position.toFloat(), windowSize.height.toFloat(), barPaint)
            canvas.restore()
        }
        // With the defaults (position 300, minGap 4), minS is 4. The left fill then spans 0..300
        // and the right fill starts at 304, leaving a 4-pixel clear gap.
        val minS = max(minGap, 2)
        val rightPos = (position + minS)
        // If the gap would start past the right edge, the right fill is skipped entirely.
        if (rightPos <= windowSize.width) {
            canvas.drawRect(rightPos.toFloat(), 0f, windowSize.width.toFloat() - 1, windowSize.height.toFloat(), barPaint)
        }
        canvas.restore()
    }

    private fun buildBarPath(type: Int): Path {
        val path = Path()
        if (type == 0) {
            path.addRect(0f, 0f, 8f, 2f, Direction.CW)//顶部横线
            path.addRect(0f, 0f, 2f, windowSize.height.toFloat() - 2, Direction.CW)//中间竖线
            path.addRect(0f, windowSize.height.toFloat() - 4, 8f, windowSize.height.toFloat() - 2, Direction.CW)//底部横线
        } else {
            path.addRect(0f, 0f, 8f, 2f, Direction.CW)//顶部横线
            path.addRect(6f, 0f, 8f, windowSize.height.toFloat() - 2, Direction.CW)//中间竖线
            path.addRect(0f, windowSize.height.toFloat() - 4, 8f, windowSize.height.toFloat() - 2, Direction.CW)//底部横线
        }
        return path
    }

    private fun buildBracketPath(type: Int): Path {
        val path = Path()
        if (type == 0) {    //左侧大括号
            path.moveTo(4f, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(0f, 14f)
            path.lineTo(4f, 14f)
            path.moveTo(1f, 0f) //竖线
            path.lineTo(1f, 14f)
        } else {    //右侧大括号
            path.moveTo(-3f, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(0f, 14f)
            path.lineTo(-3f, 14f)
            path.moveTo(-1f, 0f) //竖线
            path.lineTo(-1f, 14f)
        }
        return path
    }

    init {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = true
        paint.color = 0xFFABABAB.toInt()

        val paint2 = Paint()
        paint2.style = Paint.Style.STROKE
        paint2.strokeWidth = 1f
        paint2.color = 0xFFABABAB.toInt()

        val paint3 = Paint()
        paint3.style = Paint.Style.STROKE
        paint3.strokeWidth = 1f
        paint3.color = 0xFF158080.toInt()
        borderPaint = paint3

        val paint4 = Paint()
        paint4.style = Paint.Style.FILL
        paint4.strokeWidth = 1f
        paint4.color = 0x66158080
        barPaint = paint4

        buildBracketPath(0)
        buildBracketPath(1)

        buildBarPath(0)
        buildBarPath(1)
    }

    /**
     * Only stores the new size; the outline and fills pick it up on the next draw.
     */
    fun resize(size: Size) {
        windowSize = size
        buildBarPath(0)
        buildBarPath(1)
    }

    companion object
}
