/*
 * Draws waveform cursor overlays on a Canvas: two vertical cursors (X1, X2) and two horizontal
 * cursors (Y1, Y2), each with an icon, plus value labels. Callers push state in through setConfig,
 * setCursorData, setLineColors, setChannel and setWindowSize, and draw reads that shared state on
 * each call. draw paints the labels first, then the horizontal cursors, then the vertical ones, so
 * lines and icons end up on top of the label boxes. Within each pair, the selected cursor is
 * painted last so it overlays the other. The Paint objects are shared and are recolored before
 * each use.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import app.cursor2.NormalCursorInfo
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorLineType
import com.brinodex.util.OPoint

/**
 * windowSize bounds every clamp and line end, so it must match the canvas being drawn on.
 */
class CursorPainter(
    context: Context,
    private var windowSize: Size
) : PainterBase() {

    /**
     * Null until setCursorData is called; while it is null, draw skips all labels but still paints
     * the lines.
     */
    private var cursorData: NormalCursorInfo? = null
    private var config: CursorPainterConfig = CursorPainterConfig()
    /**
     * Icons are fetched per line type, channel and selected flag on every line draw.
     */
    private val bitmaps = CursorIconProvider(context)

    /**
     * All five colors start as cursor_bg; setLineColors replaces only the four line colors, so
     * labelColor keeps this initial value.
     */
    private var x1Color = context.resources.getColor(R.color.cursor_bg)
    private var x2Color = context.resources.getColor(R.color.cursor_bg)
    private var y1Color = context.resources.getColor(R.color.cursor_bg)
    private var y2Color = context.resources.getColor(R.color.cursor_bg)
    private var labelColor = context.resources.getColor(R.color.cursor_bg)
    private var channel = ChannelType.CH1

    /**
     * Used for the selected cursor (or a locked pair); each line-drawing method resets its color
     * and alpha before drawing.
     */
    private val strokePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = context.resources.getColor(R.color.cursor_bg)
        }
    }

    /**
     * An 8 px dash with an 8 px gap marks unselected cursors and the auto-mode markers.
     */
    private val dashedPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = context.resources.getColor(R.color.cursor_bg)
            pathEffect = DashPathEffect(floatArrayOf(8.0f, 8.0f), 0f)
        }
    }

    /**
     * A fixed semi-transparent background shared by every label box.
     */
    private val fillPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = COLOR_LABEL_BG
        }
    }

    /**
     * Center alignment makes the x passed to drawText the horizontal middle of the label.
     */
    private val textPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            textSize = 14f
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.cursor_bg)
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Its alpha is set per line just before the icon is drawn, so each icon uses the value its own
     * line chose.
     */
    private val bitmapPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isFilterBitmap = true
            isDither = true
        }
    }

    /**
     * The right-edge check runs first. With width 800, 720 becomes 680 and -30 becomes 0; if the
     * window is narrower than LABEL_WIDTH, the result is negative.
     */
    private fun clampLabelX(labelX: Int): Int {
        return when {
            labelX + LABEL_WIDTH > windowSize.width -> windowSize.width - LABEL_WIDTH
            labelX < 0 -> 0
            else -> labelX
        }
    }

    /**
     * Each row counts 25 px (lines * 50 / 2). With height 480, a two-row label at y 460 moves to
     * 430. Only the bottom edge is clamped.
     */
    private fun clampLabelY(y: Int, lines: Int): Int {
        return when {
            y + lines * 50 / 2 > windowSize.height ->
                windowSize.height - lines * 50 / 2

            else -> y
        }
    }

    /**
     * Centers the delta-X label between the two vertical cursors at y 60; for example, x1 100 and
     * x2 300 give x 140. A second row appears only when the fraction text is non-empty.
     */
    private fun drawMeasurement(c: Canvas, info: NormalCursorInfo) {
        val start = OPoint(
            (config.x1Point + config.x2Point) / 2 - LABEL_WIDTH / 2,
            60
        )
        if (info.fractionOfDeltaX.isNotEmpty()) {
            drawDoubleLabel(c, start, info.deltaX to info.fractionOfDeltaX)
        } else {
            drawSingleLabel(c, start, info.deltaX)
        }
    }

    /**
     * Places the delta-Y label at x 70, centered vertically between Y1 and Y2, minus half a label
     * height.
     */
    private fun drawDeltaLabel(c: Canvas, info: NormalCursorInfo) {
        val start = OPoint(
            LABEL_WIDTH / 2 + 10,
            (config.y1Point + config.y2Point) / 2 - LABEL_HEIGHT / 2
        )
        drawSingleLabel(c, start, info.deltaY)
    }

    private fun drawPlaceholderText(canvas: Canvas, x: Float, y: Float, paint: Paint) {
        val bounds = Rect()
        val text = "[     ]"
        paint.getTextBounds(text, 0, text.length, bounds)
        // Shifting the baseline down by a third of the text height centers the text roughly on y
        // instead of sitting it above y.
        canvas.drawText(text, x, y + bounds.height() / 3, paint)
    }

    private fun drawLabels(c: Canvas, info: NormalCursorInfo) {
        // Puts the left cursor's label on its left side and the right cursor's label on its right,
        // so the boxes flank the pair outward. For example, x1 200 and x2 400 put X1's label at
        // 80–200 and X2's at 400–520.
        val x1Before = config.x1Point <= config.x2Point

        // X1/Y1 标签
        when {
            config.displayX1 && config.displayY1 -> {
                if(x1Before) {
                    drawDoubleLabel(
                        c,
                        OPoint(config.x1Point - LABEL_WIDTH, config.y1Point),
                        info.x1 to info.y1
                    )
                } else {
                    drawDoubleLabel(
                        c,
                        OPoint(config.x1Point, config.y1Point),
                        info.x1 to info.y1
                    )

                }
            }

            config.displayX1 -> {
                if(x1Before) {
                    drawSingleLabel(
                        c,
                        OPoint(config.x1Point - LABEL_WIDTH, 100),
                        info.x1
                    )
                } else {
                    drawSingleLabel(
                        c,
                        OPoint(config.x1Point, 100),
                        info.x1
                    )
                }
            }

            // A Y-only label has no cursor x to anchor to, so it sits at a fixed x (300 for Y1,
            // 500 for Y2).
            config.displayY1 -> drawSingleLabel(
                c,
                OPoint(300, config.y1Point),
                info.y1
            )
        }

        // X2/Y2 标签
        when {
            config.displayX2 && config.displayY2 -> {
                if(x1Before) {
                    drawDoubleLabel(
                        c,
                        OPoint(config.x2Point, config.y2Point),
                        info.x2 to info.y2
                    )
                }else {
                    drawDoubleLabel(
                        c,
                        OPoint(config.x2Point - LABEL_WIDTH, config.y2Point),
                        info.x2 to info.y2
                    )
                }
            }

            config.displayX2 -> {
                if(x1Before) {
                    drawSingleLabel(
                        c,
                        OPoint(config.x2Point, 100),
                        info.x2
                    )
                }else {
                    drawSingleLabel(
                        c,
                        OPoint(config.x2Point - LABEL_WIDTH, 100),
                        info.x2
                    )
                }
            }

            config.displayY2 -> drawSingleLabel(
                c,
                OPoint(500, config.y2Point),
                info.y2
            )
        }

        // 测量值标签
        if (config.displayX1 && config.displayX2) drawMeasurement(c, info)
        // Delta labels need both cursors of the axis visible.
        if (config.displayY1 && config.displayY2) drawDeltaLabel(c, info)
    }

    private fun drawSingleLabel(c: Canvas, pos: OPoint, text: String) {
        val x = clampLabelX(pos.x)
        val y = clampLabelY(pos.y, 1)
        // The color is set again here because the auto-mode markers recolor the shared textPaint.
        textPaint.color = labelColor
        c.drawRect(
            x.toFloat(), y.toFloat(), (x + LABEL_WIDTH).toFloat(),
            (y + LABEL_HEIGHT).toFloat(), fillPaint
        )
        c.drawText(text, (x + LABEL_WIDTH / 2).toFloat(), (y + LABEL_HEIGHT - 8).toFloat(), textPaint)
    }

    /**
     * The box is two rows (50 px) tall; the baselines fall at y+20 and y+42.
     */
    private fun drawDoubleLabel(c: Canvas, pos: OPoint, texts: Pair<String, String>) {
        val x = clampLabelX(pos.x)
        val y = clampLabelY(pos.y, 2)
        textPaint.color = labelColor
        c.drawRect(
            x.toFloat(), y.toFloat(), (x + LABEL_WIDTH).toFloat(),
            (y + LABEL_HEIGHT * 2).toFloat(), fillPaint
        )
        c.drawText(texts.first, (x + LABEL_WIDTH / 2).toFloat(), (y + LABEL_HEIGHT - 5).toFloat(), textPaint)
        c.drawText(texts.second, (x + LABEL_WIDTH / 2).toFloat(), (y + LABEL_HEIGHT * 2 - 8).toFloat(), textPaint)
    }

    private fun drawVerticalLines(c: Canvas) {
        val choose = config.lineChoose

        // When X2 is selected, X1 is drawn first so X2 lands on top. For every other choice,
        // including X1AndX2Lock, X2 is drawn first and X1 last.
        when (choose) {
            CursorLineChoose.X2 -> {
                drawX1Line(c, choose)
                drawX2Line(c, choose)
            }
            else -> {
                drawX2Line(c, choose)
                drawX1Line(c, choose)
            }
        }
    }

    private fun drawX1Line(c: Canvas, choose: CursorLineChoose) {
        if (!config.displayX1) return

        val x = config.x1Point.toFloat()
        // The X1 icon sits 50 px from the top; the X2 icon sits 50 px from the bottom, so the two
        // icons never collide.
        val y = 50
        // When X1 is selected or the pair is locked, the line is solid, uses the selected icon and
        // honors isPress. Otherwise it is dashed and always treated as not pressed.
        val (paint, press, bitmap) = when (choose) {
            CursorLineChoose.X1, CursorLineChoose.X1AndX2Lock ->
                Triple(strokePaint, config.isPress, bitmaps.getIcon(CursorLineType.X1, channel, true))
            else ->
                Triple(dashedPaint, false, bitmaps.getIcon(CursorLineType.X1, channel, false))
        }

        // Setting the color also resets alpha from that color value, so the 0xA0 dimming must come
        // after it; a pressed line keeps the color's own alpha.
        paint.color = x1Color
        if (!press) {
            paint.alpha = 0xA0
            bitmapPaint.alpha = 0xA0
        } else {
            bitmapPaint.alpha = 0xFF
        }

        drawVerticalLine(c, x, y, bitmap, paint)
    }

    private fun drawX2Line(c: Canvas, choose: CursorLineChoose) {
        if (!config.displayX2) return

        val x = config.x2Point.toFloat()

        val y = windowSize.height - 50
        val (paint, press, bitmap) = when (choose) {
            CursorLineChoose.X2, CursorLineChoose.X1AndX2Lock ->
                Triple(strokePaint, config.isPress, bitmaps.getIcon(CursorLineType.X2, channel, true))
            else ->
                Triple(dashedPaint, false, bitmaps.getIcon(CursorLineType.X2, channel, false))
        }

        paint.color = x2Color
        if (!press) {
            paint.alpha = 0xA0
            bitmapPaint.alpha = 0xA0
        } else {
            bitmapPaint.alpha = 0xFF
        }

        drawVerticalLine(c, x, y, bitmap, paint)
    }

    private fun drawVerticalLine(
        c: Canvas,
        x: Float,
        y: Int,
        bitmap: Bitmap,
        paint: Paint
    ) {
        // With a 40 px icon at y 50, startY is 30 and endY is 70. The line segments run 1–31 and
        // 69 to the bottom, each overlapping the icon by 1 px so no gap shows.
        val startY = y - bitmap.height / 2
        val endY = y - bitmap.height / 2 + bitmap.height
        c.drawLine(x, 1f, x, (startY + 1).toFloat(), paint)
        c.drawLine(x, (endY - 1).toFloat(), x, (windowSize.height - 1).toFloat(), paint)
        // The destination rect uses width/2 on each side, so an odd-width icon is scaled into a
        // rect one pixel narrower.
        c.drawBitmap(
            bitmap,
            null,
            Rect(
                x.toInt() - bitmap.width / 2,
                startY,
                x.toInt() + bitmap.width / 2,
                endY
            ),
            bitmapPaint
        )
    }

    private fun drawY1Line(c: Canvas) {
        if (!config.displayY1) return

        val choose = config.lineChoose

        val x = 50
        // Clamping to height-1 keeps a cursor at or below the bottom edge visible; there is no
        // clamp at the top.
        val y = minOf(config.y1Point, windowSize.height - 1).toFloat()

        // Same selection rule as the vertical lines, keyed on Y1 or the Y lock.
        val (paint, press, bitmap) = when (choose) {
            CursorLineChoose.Y1, CursorLineChoose.Y1AndY2Lock ->
                Triple(strokePaint, config.isPress, bitmaps.getIcon(CursorLineType.Y1, channel, true))
            else ->
                Triple(dashedPaint, false, bitmaps.getIcon(CursorLineType.Y1, channel, false))
        }

        paint.color = y1Color
        if (!press) {
            paint.alpha = 0xA0
            bitmapPaint.alpha = 0xA0
        } else {
            bitmapPaint.alpha = 0xFF
        }

        drawHorizontalLine(c, y, x, bitmap, paint)
    }

    private fun drawY2Line(c: Canvas) {
        if (!config.displayY2) return

        val choose = config.lineChoose

        // The Y2 icon sits 50 px from the right edge, opposite Y1's icon at x 50.
        val x = windowSize.width - 50
        val y = minOf(config.y2Point, windowSize.height - 1).toFloat()

        val (paint, press, bitmap) = when (choose) {
            CursorLineChoose.Y2, CursorLineChoose.Y1AndY2Lock ->
                Triple(strokePaint, config.isPress, bitmaps.getIcon(CursorLineType.Y2, channel, true))
            else ->
                Triple(dashedPaint, false, bitmaps.getIcon(CursorLineType.Y2, channel, false))
        }

        paint.color = y2Color
        if (!press) {
            paint.alpha = 0xA0
            bitmapPaint.alpha = 0xA0
        } else {
            bitmapPaint.alpha = 0xFF
        }

        drawHorizontalLine(c, y, x, bitmap, paint)
    }

    private fun drawHorizontalCursors(c: Canvas) {
        // In auto mode the icon lines are replaced by full-width dashed markers, and the line
        // selection and press state are ignored.
        if (config.isAutoCursorMode) {
            drawAutoHorizontalMarkers(c)
        } else {
            drawHorizontalLines(c)
        }
    }

    private fun drawHorizontalLines(c: Canvas) {
        val choose = config.lineChoose

        when (choose) {
            // Mirrors drawVerticalLines: the selected Y line is painted last.
            CursorLineChoose.Y2 -> {
                drawY1Line(c)
                drawY2Line(c)
            }
            else -> {
                drawY2Line(c)
                drawY1Line(c)
            }
        }
    }

    private fun drawAutoHorizontalMarkers(c: Canvas) {
        if (config.displayY1) {
            val y = minOf(config.y1Point, windowSize.height - 1).toFloat()
            dashedPaint.color = y1Color
            c.drawLine(1f, y, (windowSize.width - 2).toFloat(), y, dashedPaint)
            textPaint.color = y1Color
            // The placeholder is placed at X1's x on the Y1 marker; the Y2 marker uses X2's x.
            if (config.isAutoCursorMode) drawPlaceholderText(c, config.x1Point.toFloat(), y, textPaint)
        }
        if (config.displayY2) {
            val y = minOf(config.y2Point, windowSize.height - 1).toFloat()
            dashedPaint.color = y2Color
            c.drawLine(1f, y, (windowSize.width - 2).toFloat(), y, dashedPaint)
            textPaint.color = y2Color
            if (config.isAutoCursorMode) drawPlaceholderText(c, config.x2Point.toFloat(), y, textPaint)
        }
    }

    private fun drawHorizontalLine(
        c: Canvas,
        y: Float,
        x: Int,
        bitmap: Bitmap,
        paint: Paint
    ) {
        // The horizontal counterpart of drawVerticalLine: the segments overlap the icon by 1 px on
        // each side.
        val startX = x - bitmap.width / 2
        val endX = x - bitmap.width / 2 + bitmap.width
        c.drawLine(1f, y, (startX + 1).toFloat(), y, paint)
        c.drawLine((endX - 1).toFloat(), y, (windowSize.width - 1).toFloat(), y, paint)
        c.drawBitmap(
            bitmap,
            null,
            Rect(
                startX,
                y.toInt() - bitmap.height / 2,
                endX, y.toInt() + bitmap.height / 2
            ),
            bitmapPaint
        )
    }

    fun setChannel(channelType: ChannelType) {
        channel = channelType
    }

    fun setCursorData(data: NormalCursorInfo?) {
        this.cursorData = data
    }

    /**
     * The parameter order is x1, y1, x2, y2; the new colors take effect on the next draw.
     */
    fun setLineColors(x1Color: Int, y1Color: Int, x2Color: Int, y2Color: Int) {
        this.x1Color = x1Color
        this.x2Color = x2Color
        this.y1Color = y1Color
        this.y2Color = y2Color
    }

    fun setWindowSize(size: Size) {
        this.windowSize = size
    }

    override fun draw(canvas: Canvas) {
        // Labels are drawn first, so cursor lines and icons paint over them.
        cursorData?.let { drawLabels(canvas, it) }
        if (config.displayY1 || config.displayY2) drawHorizontalCursors(canvas)
        if(config.displayX1 || config.displayX2) drawVerticalLines(canvas)
    }

    fun setConfig(config: CursorPainterConfig) {
        this.config = config
    }

    companion object {
        /**
         * LABEL_HEIGHT equals the 50/2 row height assumed in clampLabelY; changing one without the
         * other misplaces clamped labels.
         */
        private const val LABEL_WIDTH = 120
        private const val LABEL_HEIGHT = 25
        private const val COLOR_LABEL_BG = 0x66666666.toInt()
    }
}
