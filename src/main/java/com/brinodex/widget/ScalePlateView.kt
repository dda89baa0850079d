/*
 * Draws a row or column of text labels spread evenly along the view's width or height, as chosen
 * by orientation. Attributes are read once at construction, and setScalePlateContents and
 * setTextSize change state and request a redraw. onDraw turns the labels into text-position pairs
 * under a lock on the contents list. It then hands them to drawVerticalLabels or
 * drawHorizontalLabels, which pin the first label to the start edge and the last to the end edge,
 * and center the rest on their positions.
 */
package com.brinodex.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.brinodex.vds.apputil.R
import kotlin.math.abs

/**
 * 通用刻度视图
 *
 * @property orientation 视图的绘制方向
 * @property gravity 视图的对齐方式
 * @property textColor 刻度文字的颜色
 * @property textSize 刻度文本的字号
 */
class ScalePlateView : View {

    private var orientation = LinearLayout.HORIZONTAL

    private var gravity = Gravity.START or Gravity.TOP

    @ColorInt
    private var textColor = Color.BLACK

    @Dimension
    private var textSize = 14f

    private val contents = mutableListOf<String>()

    private val textPaint = TextPaint().also {
        it.color = textColor
        it.textSize = textSize
        it.style = Paint.Style.FILL
        it.strokeWidth = 1f
        it.isAntiAlias = true
    }

    private val labelPaint = Paint().also {
        it.color = Color.BLACK
        it.textSize = 14f
        it.style = Paint.Style.FILL
        it.strokeWidth = 1f
        it.isAntiAlias = true
        it.textAlign = Paint.Align.CENTER
    }

    /**
     * The text size default is 14 pixels, not the current textSize. The typed array is recycled
     * once all four values are read.
     */
    private fun readAttributes(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        if (context == null) return
        context.obtainStyledAttributes(attrs, R.styleable.ScalePlateView, defStyle, 0).apply {
            orientation = getInt(R.styleable.ScalePlateView_android_orientation, orientation)
            gravity = getInt(R.styleable.ScalePlateView_android_gravity, gravity)
            textColor = getColor(R.styleable.ScalePlateView_android_textColor, textColor)
            textSize = getDimensionPixelSize(R.styleable.ScalePlateView_android_textSize, 14).toFloat()
        }.recycle()

    }

    @SuppressLint("RtlHardcoded")
    private fun drawVerticalLabels(canvas: Canvas?, list: List<Pair<String, Float>>, gravity: Int) {
        // Size and color are applied again on every draw because the paint was set up before
        // readAttributes ran, and setTextSize changes only the field.
        textPaint.textSize = textSize
        textPaint.color = textColor
        val absoluteGravity = gravity and Gravity.HORIZONTAL_GRAVITY_MASK
        val align: Layout.Alignment = when (absoluteGravity) {
            Gravity.LEFT -> Layout.Alignment.ALIGN_NORMAL
            Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
            Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        list.forEachIndexed { index, pair ->
            canvas?.run {
                save()
                // Layouts are the view width minus 2 and are drawn at x 1, which keeps a one-pixel
                // margin on each side. The 0.8 spacing multiplier tightens wrapped lines.
                val layout = StaticLayout(pair.first, textPaint, this@ScalePlateView.width - 2, align, 0.8f, 0f, false)
                // Example: height 200 with 3 labels gives positions 0, 100 and 200. A
                // 20-pixel-high layout is then drawn at y 0, 90 and 180, so the last one ends at
                // the bottom edge. A single label takes the index-0 branch.
                when (index) {
                    0 -> translate(1f, pair.second)
                    list.lastIndex -> translate(1f, pair.second - layout.height)
                    else -> translate(1f, pair.second - layout.height / 2)
                }
                layout.draw(this)
                restore()
            }
        }
    }

    private fun drawHorizontalLabels(canvas: Canvas?, list: List<Pair<String, Float>>) {
        labelPaint.textSize = textSize
        labelPaint.color = textColor
        val fontMetrics = labelPaint.fontMetrics
        // fontMetrics bottom minus top is one line height. BOTTOM offsets the origin up by that
        // height from the bottom edge, CENTER_VERTICAL by half of it from the middle, and any
        // other gravity keeps 0.
        val baseline = when ((gravity and Gravity.VERTICAL_GRAVITY_MASK)) {
            Gravity.BOTTOM -> height - abs(fontMetrics.bottom - fontMetrics.top)
            Gravity.CENTER_VERTICAL -> height / 2f - abs(fontMetrics.bottom - fontMetrics.top) / 2f
            else -> 0f
        }
        list.forEachIndexed { index, pair ->
            canvas?.run {
                save()
                // Text is drawn with its baseline textSize below the origin. Example: width 300
                // with 4 labels gives positions 0, 100, 200 and 300. The first label is
                // left-aligned at x 1, the last is right-aligned at x 299, and the middle two are
                // centered at 100 and 200.
                when (index) {
                    0 -> {
                        translate(1f, baseline)
                        labelPaint.textAlign = Paint.Align.LEFT
                        drawText(pair.first, 0f, textSize, labelPaint)
                        // Restores the center alignment that the middle labels rely on.
                        labelPaint.textAlign = Paint.Align.CENTER
                    }
                    list.lastIndex -> {
                        translate(this@ScalePlateView.width - 1f, baseline)
                        labelPaint.textAlign = Paint.Align.RIGHT
                        drawText(pair.first, 0f, textSize, labelPaint)
                        labelPaint.textAlign = Paint.Align.CENTER
                    }
                    else -> {
                        translate(pair.second, baseline)
                        drawText(pair.first, 0f, textSize, labelPaint)
                    }
                }
                restore()
            }
        }
    }

    private val gridPaint = Paint().also {
        it.color = -11908534
        it.style = Paint.Style.STROKE
        it.strokeWidth = 1f
        it.isAntiAlias = false
    }

    constructor(context: Context) : super(context) {
        readAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs, defStyle)
    }

    @SuppressLint("RtlHardcoded")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        if (contents.isEmpty()) return
        // Holding the same lock as setScalePlateContents stops the list from being replaced while
        // it is being read.
        synchronized(contents) {
            val size = contents.size
            // Resolves START and END into LEFT or RIGHT for the current layout direction. Only the
            // vertical branch uses this value.
            val gravityHorizontal = Gravity.getAbsoluteGravity(gravity, layoutDirection)
            if (orientation == LinearLayout.VERTICAL) {
                // For a single label, size - 1 is zero; the resulting value is unused because
                // index 0 always maps to position 0.
                val fragment = this.height.toFloat() / (size - 1)
                val list = ArrayList<Pair<String, Float>>(size)
                for (i in 0 until size) {
                    if (contents.isEmpty()) return
                    list += contents[i] to if (i == 0) 0f else i * fragment
                }
                drawVerticalLabels(canvas, list, gravityHorizontal)
            } else {
                val fragment = this.width.toFloat() / (size - 1)
                val list = ArrayList<Pair<String, Float>>(size)
                for (i in 0 until size) {
                    if (contents.isEmpty()) return
                    list += contents[i] to if (i == 0) 0f else i * fragment
                }
                drawHorizontalLabels(canvas, list)
            }
        }
    }

    /**
     * postInvalidate allows calls from outside the UI thread, and the lock matches the one in
     * onDraw.
     */
    fun setScalePlateContents(contentList: List<String>) {
        synchronized(contents) {
            contents.clear()
            contents.addAll(contentList)
            postInvalidate()
        }
    }

    /**
     * The size is in pixels, because the paint uses it directly, and it takes effect on the next
     * draw.
     */
    fun setTextSize(size: Float) {
        textSize = size
        postInvalidate()
    }

}
