/*
 * Turns a BackgroundDrawConfig into two cached Paths, a grid and a pair of centre scale axes, and
 * strokes them on each draw. setConfig stores the config and rebuilds both paths at once, so draw
 * only replays stored geometry; the constructor builds them from the default config. draw and
 * setConfig are synchronized on the painter, so a draw never sees a half-rebuilt path.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

class BackgroundPainter : PainterBase() {
    private var config = BackgroundDrawConfig()

    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
    }

    private val scaleMarkPaint = Paint().apply {
        style = Paint.Style.STROKE
    }

    // 网格线
    private val gridPath: Path = Path()

    // 刻度点线
    private val scaleMarkPath = Path()

    init {
        updatePaths()
    }

    @Synchronized
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.drawPath(gridPath, gridPaint)
        canvas.drawPath(scaleMarkPath, scaleMarkPaint)
        canvas.restore()
    }

    /**
     * Both paths are reset before rebuilding, so old geometry is dropped. widthSize splits the
     * height into rows and heightSize splits the width into columns. The divisions are Float, so a
     * zero count gives Infinity or NaN rather than an exception, and the solid-line loops then
     * draw nothing.
     */
    private fun updatePaths() {
        gridPath.reset()
        scaleMarkPath.reset()

        gridPaint.color = config.gridLineColor
        scaleMarkPaint.color = config.scaleMarkColor
        val gWidth = config.width.toFloat()
        val gHeight = config.height.toFloat()
        val widthSize = config.verticalGridNum
        val heightSize = config.horizontalGridNum
        val x = config.startX.toFloat()
        val y = config.startY.toFloat()

        gridPath.moveTo(x, y)
        scaleMarkPath.moveTo(x, y)
        if (config.gridConfig.hasGrid) {
            if (config.gridConfig.horizontalGridSolid) {
                // Interior row lines only: height 400 with 8 rows steps by 50 and draws at 50
                // through 350. The loop stops before 400, so the edges get no line here.
                var hStep = gHeight / widthSize
                val stepV = hStep
                while (hStep < gHeight) {
                    gridPath.moveTo(x, y + hStep)
                    gridPath.rLineTo(gWidth, 0f)
                    hStep += stepV
                }
            } else {
                // Dotted rows: 3 px dashes centred on each column position, or on five positions
                // per column when sub-grid points are on.
                val hSize =
                    if (config.gridConfig.hasHorizontalSubGridPoint) heightSize * 5 else heightSize
                val hStep = gWidth / hSize
                var vStep = gHeight / widthSize
                while (vStep < gHeight) {
                    gridPath.rMoveTo(0f, gHeight / widthSize)
                    var n2 = 0
                    var w = 0f
                    while (w < gWidth) {
                        w += hStep
                        val n = n2 + 1

                        // Every fifth dash is dropped when vertical lines or vertical dots are on.
                        // With sub-points that dash sits on a column boundary (width 500 and 10
                        // columns: step 10, boundary at 50). w grows before drawing, so the last
                        // dash can land on the right edge.
                        if (n % 5 != 0 || !config.gridConfig.verticalGridSolid && !config.gridConfig.hasVerticalSubGridPoint) {
                            gridPath.moveTo(x + w - 1.5f, y + vStep)
                            gridPath.rLineTo(3f, 0f)
                        }
                        n2 = n
                    }
                    gridPath.rMoveTo(-gWidth, 0f)
                    vStep += gHeight / widthSize
                }
            }
            // Interior column lines, with the same stopping rule as the rows.
            if (config.gridConfig.verticalGridSolid) {
                var vStep = gWidth / heightSize
                val stepH = vStep
                while (vStep < gWidth) {
                    gridPath.moveTo(x + vStep, y)
                    gridPath.rLineTo(0f, gHeight)
                    vStep += stepH
                }
            } else if (config.gridConfig.hasVerticalSubGridPoint) {
                // Dotted columns: at each interior column, a 3 px vertical dash every fifth of a
                // row height.
                val hStep = gWidth / heightSize
                val vStep = gHeight / (widthSize * 5)

                var w = gWidth / heightSize


                while (w < gWidth) {
                    gridPath.moveTo(gWidth / heightSize, 0f)
                    var h = vStep
                    while (h < gHeight) {
                        gridPath.moveTo(x + w, y + h - 1.5f)
                        gridPath.rLineTo(0f, 3f)
                        h += vStep
                    }
                    gridPath.rMoveTo(0f, -gHeight)
                    w += hStep
                }
            }
        }

        // Full-length axes run through the centre, each with ticks every fifth of a grid cell.
        if (config.scaleMarkConfig.hasScaleMark) {
            val vStep = gHeight / widthSize / 5f
            val hStep = gWidth / heightSize / 5f

            val vLineX = x + gWidth / 2f
            scaleMarkPath.moveTo(vLineX, y)
            scaleMarkPath.rLineTo(0f, gHeight)
            when {
                config.scaleMarkConfig.hasHorScaleMark -> {
                    // Ticks start at the top edge, five per row. Index size/2 is skipped because
                    // it is the axis crossing (8 rows: size 40, index 20 skipped). Multiples of 5
                    // get 9 px ticks; the rest get 5 px ticks, and only when sub marks are on.
                    val size = widthSize * 5
                    for (index in 0 until size) {
                        val isFullData =
                            index % 5 == 0 || config.scaleMarkConfig.hasHorizontalScaleSubMark
                        val scalePoint = index * vStep
                        if (index != size / 2 && isFullData) {
                            val lineWidth = if (index % 5 == 0) 9 else 5
                            scaleMarkPath.moveTo(vLineX - lineWidth / 2f, scalePoint + y)
                            scaleMarkPath.rLineTo(lineWidth.toFloat(), 0f)
                        }
                    }
                }
            }
            val hLineY = y + gHeight / 2f
            scaleMarkPath.moveTo(x, hLineY)
            scaleMarkPath.rLineTo(gWidth, 0f)
            when {
                config.scaleMarkConfig.hasVerScaleMark -> {
                    // The same tick rule applies along the horizontal axis, starting from the left
                    // edge.
                    val size = heightSize * 5
                    for (index in 0 until size) {
                        val isFullData =
                            index % 5 == 0 || config.scaleMarkConfig.hasVerticalScaleSubMark
                        val scalePoint = index * hStep

                        if (index != size / 2 && isFullData) {
                            val lineWidth = if (index % 5 == 0) 9 else 5
                            scaleMarkPath.moveTo(scalePoint + x, hLineY - lineWidth / 2f)
                            scaleMarkPath.rLineTo(0f, lineWidth.toFloat())
                        }
                    }
                }
            }

        }
    }

    @Synchronized
    fun setConfig(config: BackgroundDrawConfig) {
        this.config = config
        updatePaths()
    }

    companion object
}
