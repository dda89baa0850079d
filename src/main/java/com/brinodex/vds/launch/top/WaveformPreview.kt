/*
 * Draws the preview strip as a one-pixel horizontal line, a triangle marker at the centre
 * position, bracket borders at both edges and a trigger icon along the top. Each position in
 * PreviewDataFromScreenLeft is a fraction of the line. PreviewContext scales it to pixels and
 * shifts it by the line's 10 px start inset. The context is made on the first draw and then
 * reused.
 */
package com.brinodex.vds.launch.top

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.brinodex.vds.launch.R
import com.brinodex.vds.instr.PreviewDataFromScreenLeft

class WaveformPreview : View {
    private lateinit var paint: Paint
    private lateinit var downTriangleIcon: Bitmap
    private lateinit var horTrgIcon: Bitmap
    /**
     * Every draw reads its fields; until it is replaced, the strip shows this default value.
     */
    private var previewData = PreviewDataFromScreenLeft()

    /**
     * Created from the view's size on the first onDraw and not rebuilt afterwards.
     */
    private lateinit var previewContext: PreviewContext

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        initResources()
    }

    private val horizontalLineStart: Float
        get() = previewContext.horizontalLineStart

    private fun drawTriggerMarker(canvas: Canvas) {
        // Nothing is drawn when the trigger is hidden or has no position.
        if (previewData.hideHorTrg) return

        val trigPixels = previewData.horTrgPixels ?: return
        // The icon is placed 9 px left of the scaled position. Position 0 gives 0 − 9 + 10 = 1 px,
        // and anything below 0 is clamped to the left edge.
        val trgIconX =
            previewContext.scaleToPixels(trigPixels) - 9f + horizontalLineStart

        // 计算安全的绘制位置，确保图标不会超出左边界
        val safeTrgIconX = if (trgIconX >= 0) trgIconX else 0f

        canvas.drawBitmap(horTrgIcon, safeTrgIconX, 0f, null)
    }

    private fun drawHorizontalLine(canvas: Canvas) {
        // 根据通道设置线条颜色
        paint.color = previewData.lineColor
        // 设置画笔样式为描边
        paint.style = Paint.Style.STROKE
        // 设置线条宽度为1像素
        paint.strokeWidth = 1f

        val horizontalY = previewContext.horizontalLineY
        val startX = previewContext.horizontalLineStart
        val endX = previewContext.horizontalLineEnd
        canvas.drawLine(startX, horizontalY, endX, horizontalY, paint)
    }

    private fun drawBorders(canvas: Canvas) {
        // 设置边框颜色
        paint.color = context.resources.getColor(R.color.top_border)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f

        // 左侧边框
        val leftX =
            previewContext.scaleToPixels(previewData.leftEdgePixels) + horizontalLineStart
        val leftPath = previewContext.createBorderPath(Orientation.Left, leftX)
        canvas.drawPath(leftPath, paint)

        // 右侧边框
        val rightX = previewContext.scaleToPixels(previewData.rightEdgePixels) + horizontalLineStart
        val rightPath = previewContext.createBorderPath(Orientation.Right, rightX)
        canvas.drawPath(rightPath, paint)
    }

    // 资源初始化辅助方法
    private fun initResources() {
        downTriangleIcon =
            context.resources.getDrawable(R.drawable.down_triangle, null).toBitmap()

        horTrgIcon =
            context.resources.getDrawable(R.drawable.preview_offset, null).toBitmap()

        // 初始化画笔
        paint = Paint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Deferred to drawing because the view has a real width and height only after layout;
        // building it in init would read zeros.
        if (!::previewContext.isInitialized) previewContext = PreviewContext(this)

        // The order matters because later items paint over earlier ones: line, centre marker,
        // borders, then trigger icon.
        drawHorizontalLine(canvas)

        // 中心点标记
        val centerX =
            previewContext.scaleToPixels(previewData.centerXPixels) + horizontalLineStart - 5f
        canvas.drawBitmap(downTriangleIcon, centerX, 0f, null)

        drawBorders(canvas)

        drawTriggerMarker(canvas)
    }
}
