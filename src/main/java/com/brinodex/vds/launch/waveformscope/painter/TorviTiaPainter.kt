/*
 * Draws the XY-mode phase scale. A solid vertical line at firstLineLocal is labelled 0°, and a
 * solid line at lastLineLocal is labelled with angle. Dashed lines split the span into cylinder
 * equal parts, each labelled with its accumulated angle. All positions come from the config field,
 * which callers replace before draw, while resize supplies the line height. isPress switches the
 * solid lines and labels between full and dimmed alpha. The paints are created lazily on the first
 * draw from the phase_scale_color resource.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog

/**
 * xy模式时，绘制的相位刻度
 */
class TorviTiaPainter(context: Context, private var windowSize: Size) : PainterBase() {
    /**
     * 坐标线
     */
    private val solidPaint by lazy {
        // Built on first use, so context must still be usable when draw first runs.
        val res = Paint()
        res.style = Paint.Style.STROKE
        res.color = context.resources.getColor(R.color.phase_scale_color)
        res.alpha = 160
        res
    }

    /**
     * 中间虚线
     */
    private val dashedPaint by lazy {
        val res = Paint()
        res.style = Paint.Style.STROKE
        res.color = context.resources.getColor(R.color.phase_scale_color)
        res.pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 0f)
        res.alpha = 160
        res
    }

    private val textPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            textSize = 14f
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.phase_scale_color)
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Read in full on every draw, so replacing it takes effect on the next frame.
     */
    var config = TorviTiaPainterConfig()


    override fun draw(canvas: Canvas) {
        //绘制模式
        val displayColor: Int
        val fontColor: Int
        // Only the solid lines and labels change alpha; the dashed lines keep 160.
        if (config.isPress) {
            displayColor = 255
            fontColor = 255
        } else {
            displayColor = 160
            fontColor = 160
        }
        solidPaint.alpha = displayColor
        textPaint.alpha = fontColor
        //起点的坐标线（选中了）
        canvas.drawLine(config.firstLineLocal.toFloat(), 1f, config.firstLineLocal.toFloat(), windowSize.height.toFloat() - 1, solidPaint)

        // This is integer division, so the step is truncated; the defaults give 360 / 4 = 90. A
        // cylinder of 0 throws ArithmeticException here.
        val cycleVal = config.angle / config.cylinder
        var nextCycle = cycleVal
        // Each label sits 20 pixels right of its line, with its baseline 20 pixels from the top.
        canvas.drawText("${0}°", config.firstLineLocal + 20f, 20f, textPaint)
        InstrContextLog.Trg.logd("drawTorviTia firstLineLocal:${config.firstLineLocal}  lastLineLocal:${config.lastLineLocal}")
        // Signed pixel width of one division, negative when the end line lies left of the start.
        // The defaults give (200 - 50) / 4 = 37.5, so dashed lines fall at 87.5, 125 and 162.5,
        // labelled 90°, 180° and 270°.
        val split = (config.lastLineLocal - config.firstLineLocal).toFloat() / config.cylinder
        var startX = config.firstLineLocal + split
        // The loop direction follows the sign of split, so spans in either direction are divided.
        // When both lines coincide, the else loop draws nothing.
        if (config.firstLineLocal < config.lastLineLocal) {
            InstrContextLog.Trg.logd("drawTorviTia  cylinder:${config.cylinder} span:${split}  startX:${startX}")
            while (startX < config.lastLineLocal) {
                canvas.drawLine(startX, 1f, startX, windowSize.height.toFloat() - 1, dashedPaint)
                canvas.drawText("${nextCycle}°", startX + 20f, 20f, textPaint)
                nextCycle += cycleVal
                startX += split
            }
        } else {
            InstrContextLog.Trg.logd("drawTorviTia  cylinder:${config.cylinder} span:${split}  startX:${startX}")
            while (startX > config.lastLineLocal) {
                canvas.drawLine(startX, 1f, startX, windowSize.height.toFloat() - 1, dashedPaint)
                canvas.drawText("${nextCycle}°", startX + 20f, 20f, textPaint)
                nextCycle += cycleVal
                startX += split
            }
        }
        //绘制终点的坐标线
        canvas.drawLine(config.lastLineLocal.toFloat(), 1f, config.lastLineLocal.toFloat(), windowSize.height.toFloat() - 1, solidPaint)
        // This label shows angle directly rather than the accumulated nextCycle.
        canvas.drawText("${config.angle}°", config.lastLineLocal + 20f, 20f, textPaint)
    }

    /**
     * Only changes the line height; the x positions come from config.
     */
    fun resize(size: Size) {
        windowSize = size
    }
}
