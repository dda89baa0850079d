/*
 * Draws the two decode-bus rows, S1 and S2, from the config and window size last handed in through
 * the setters. For each shown row, draw writes a header such as "S1:CAN". It then draws a flat
 * line when the row has no frames, hands CAN data to BusWaveformPainter, and hands every other bus
 * type to BusDataPainter. Both child painters get the current window size and config just before
 * each call. Each row has its own lazily built text and stroke paints in its bus color.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.launch.waveformscope.painter.PainterBase

class BusPanelPainter(context: Context, windowSize: Size) : PainterBase() {
    private var windowSize = windowSize
    private var config: BusDataPainterConfig = BusDataPainterConfig()
    private val busWaveformPainter = BusWaveformPainter(context)
    private val busDigitalPainter = BusDataPainter(context)
    /**
     * Left x where the line for a row with no frames starts.
     */
    private val labelX = context.resources.getDimension(R.dimen.x100)
    private val s1TextPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            textSize = context.resources.getDimension(R.dimen.x16)
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.bus_s1_color)
            textAlign = Paint.Align.CENTER
        }
    }
    private val s1StrokePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.bus_s1_color)
        }
    }
    private val s2TextPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            textSize = context.resources.getDimension(R.dimen.x16)
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.bus_s2_color)
            textAlign = Paint.Align.CENTER
        }
    }
    private val s2StrokePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.bus_s2_color)
        }
    }

    /**
     * A hidden row draws nothing. The header baseline is offset + textSize / 2 - 3, which roughly
     * centers the text on the row line; with a 16 px text size it lands 5 px below the offset.
     */
    private fun drawBusRow(config: BusDataPainterConfig ,canvas: Canvas, busDrawData: BusDrawData, bus: String, type: BusType) {
        if (busDrawData.disPlay) {
            canvas.drawText(
                "$bus:" + type.name,
                busWaveformPainter.gapWidth,
                busDrawData.offset + busDrawData.headTextPaint.textSize / 2 - 3,
                busDrawData.headTextPaint
            )
            // With no decoded frames the row is one horizontal line at the row's offset, from
            // labelX to the right edge of the window.
            if (busDrawData.data.frames.isEmpty()) {
                canvas.drawLine(
                    labelX,
                    busDrawData.offset,
                    windowSize.width.toFloat(),
                    busDrawData.offset,
                    busDrawData.linePaint
                )
            } else {
                // The branch goes by the type stored in the decoded data, not by the type argument
                // used for the header.
                when (busDrawData.data.type) {
                    BusType.CAN -> {
                        busWaveformPainter.size = windowSize
                        busWaveformPainter.busConfig = config
                        busWaveformPainter.drawBusFrame(canvas, busDrawData)
                    }
                    else -> {
                        busDigitalPainter.size = windowSize
                        busDigitalPainter.busConfig = config
                        busDigitalPainter.drawBus(canvas, busDrawData)
                    }
                }
            }
        }
    }

    /**
     * Both BusDrawData objects are rebuilt on every call from the current config, so a setConfig
     * change shows on the next draw; S1 is drawn before S2.
     */
    override fun draw(canvas: Canvas) {
        this.run {
            val busDrawData1 = BusDrawData(
                this.config.s1Display,
                this.config.s1Offset.toFloat(),
                this.config.s1Data,
                s1TextPaint,
                s1StrokePaint
            )
            val busDrawData2 = BusDrawData(
                this.config.s2Display,
                this.config.s2Offset.toFloat(),
                this.config.s2Data,
                s2TextPaint,
                s2StrokePaint
            )
            //bus-div-line-div-bus，实际画图分成上下两个画框，画的逻辑处理分在此，
            this.drawBusRow(this.config, canvas, busDrawData1, "S1", this.config.s1Type)
            this.drawBusRow(this.config, canvas, busDrawData2, "S2", this.config.s2Type)
        }
    }

    /**
     * Takes effect on the next draw; nothing is redrawn here.
     */
    fun setConfig(config: BusDataPainterConfig) {
        this.config = config
    }

    fun setWindowSize(size: Size) {
        windowSize = size
    }
}
