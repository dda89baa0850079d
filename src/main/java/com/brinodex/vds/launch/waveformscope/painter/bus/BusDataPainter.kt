/*
 * Draws decoded LIN bus frames as a row of labelled segments along one horizontal baseline at
 * busDrawData.offset. drawBus walks the frames in order. For each valid frame it runs the
 * sync/wake, pid, data-byte and checksum steps, and each step takes a cursor x and returns the new
 * one; an invalid frame gets a single Err segment instead. A step draws only when its start
 * position is at or past the cursor, so a segment that would overlap the previous one is skipped
 * and the cursor is left unchanged. The shared path collects the baseline between segments and is
 * stroked once at the end of drawBus.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import com.brinodex.instr.scope.LinDataType
import com.brinodex.vds.domain.LinFrame2

class BusDataPainter(context: Context) : BusPainterBase(context) {

    /**
     * Multipliers on data.bitLength that set segment widths: this one for the pid, the next for
     * each data byte, and errLabelScale for both checksum and Err; bitLength 3 gives a width of
     * 30.
     */
    private val highLabelScale = 10f
    private val byteLabelScale = 10f
    private val errLabelScale = 10f

    /**
     * Baseline path shared by every step of one drawBus call: it is reset at the start, extended
     * with lineTo up to each segment start, moved past each drawn segment by drawSegment, and
     * stroked at the end.
     */
    val path = Path()
    /**
     * Extra width, in multiples of bitLength, added after frame.shift when sizing the SYNC/WAKE
     * segment.
     */
    private var headOffset = 12f

    private fun drawErr(
        canvas: Canvas,
        frame: LinFrame2,
        busDrawData: BusDrawData,
        x: Float
    ): Float {
        var cx = x
        if (frame.scale >= cx) {
            path.lineTo(frame.scale, busDrawData.offset)

            textPaint.color = mathColor
            // The width runs from frame.scale to bitLength*10 past slaveTimeout; for example,
            // scale 100, slaveTimeout 300 and bitLength 2 give 300 + 20 - 100 = 220.
            cx = drawSegment(
                canvas,
                busDrawData.offset,
                frame.scale,
                frame.slaveTimeout + busDrawData.data.bitLength * errLabelScale - frame.scale,
                "Err",
                busDrawData
            )
        }
        return cx

    }


    /**
     * Right edge of the last drawn segment; it starts at segmentWidth, is threaded through every
     * step in drawBus and is reset there after each pass.
     */
    private var cursorX = segmentWidth

    /**
     * Draws one segment starting at x and returns where the next may start. When 0 < scopeLength <
     * size.width, bitLength is above 1 and fitLabel returns a label, it outlines a hexagon with
     * pointed ends, centres the label and returns x + scopeLength; for example, x 100, length 80
     * and arrowWidth 6 give tips at 100 and 180 with flat edges from 106 to 174, returning 180.
     * Otherwise it strokes only a vertical tick of ±arrowHeight at x, or nothing, and returns x.
     */
    private fun drawSegment(
        canvas: Canvas, y: Float, x: Float, scopeLength: Float, label: String,
        busDrawData: BusDrawData
    ): Float {
        var sx = x

        // Local outline path; the shared baseline is reached through this.path.
        val path = Path()
        val fitLabel = fitLabel(scopeLength, label)

        if (scopeLength < size.width && scopeLength > 0) {
            if (busDrawData.data.bitLength > 1 && fitLabel != null) {
                path.moveTo(sx, y)
                path.lineTo(sx + arrowWidth, y - arrowHeight)
                path.lineTo(sx + scopeLength - arrowWidth, y - arrowHeight)
                path.lineTo(sx + scopeLength, y)
                path.lineTo(sx + scopeLength - arrowWidth, y + arrowHeight)
                path.lineTo(sx + arrowWidth, y + arrowHeight)
                path.close()

                canvas.drawText(
                    fitLabel,
                    sx + scopeLength / 2,
                    y + textPaint.textSize / 2 - 3,
                    textPaint
                )
                // Jumps the baseline over the segment so no line crosses its interior.
                this.path.moveTo(sx + scopeLength, busDrawData.offset)
                sx += scopeLength
            } else {
                path.moveTo(sx, y - arrowHeight)
                path.lineTo(sx, y + arrowHeight)
                path.close()
            }
            canvas.drawPath(path, busDrawData.linePaint)
        }

        return sx
    }

    private fun drawBitLabel(
        canvas: Canvas,
        frame: LinFrame2,
        busDrawData: BusDrawData,
        cx: Float,
    ): Float {
        var x = cx
        if (frame.slaveTimeout >= x) {
            //draw bitLabel
            path.lineTo(frame.slaveTimeout, busDrawData.offset)

            // The checksum label colour shows whether the frame uses an enhanced checksum.
            textPaint.color = if (frame.enhancedChecksum) channel1Color
            else mathColor
            x = drawSegment(
                canvas,
                busDrawData.offset,
                frame.slaveTimeout,
                busDrawData.data.bitLength * errLabelScale,
                frame.checksum,
                busDrawData
            )
        }
        return x
    }

    private fun drawByteLabels(
        canvas: Canvas,
        frame: LinFrame2,
        busDrawData: BusDrawData,
        cx: Float
    ): Float {
        var x = cx
        textPaint.color = whiteColor
        // data and dataOffsets are indexed together, so dataOffsets needs at least as many entries
        // as data; a byte whose offset lies before the cursor is skipped, while later bytes still
        // draw.
        for ((index, s) in frame.data.withIndex()) {
            val floatValue = frame.dataOffsets[index]
            if (floatValue >= x) {
                //draw byte
                path.lineTo(floatValue, busDrawData.offset)
                textPaint.color = whiteColor

                x = drawSegment(
                    canvas,
                    busDrawData.offset,
                    floatValue,
                    busDrawData.data.bitLength * byteLabelScale,
                    s,
                    busDrawData
                )
            }
        }
        return x
    }

    private fun drawLevelSegment(
        canvas: Canvas,
        frame: LinFrame2,
        busDrawData: BusDrawData,
        cx: Float
    ): Float {
        var x = cx
        if (frame.base >= x) {
            //draw head water level
            path.lineTo(frame.base, busDrawData.offset)
            // The pid segment starts at frame.base and is coloured by frame.wakeUp.
            textPaint.color = if (frame.wakeUp) channel1Color
            else mathColor
            x = drawSegment(
                canvas,
                busDrawData.offset,
                frame.base,
                busDrawData.data.bitLength * highLabelScale,
                frame.pid,
                busDrawData
            )
        }
        return x
    }

    private fun drawLinSegment(
        canvas: Canvas,
        frame: LinFrame2,
        busDrawData: BusDrawData,
        type: LinDataType,
        cx: Float
    ): Float {
        var x = cx
        if (frame.scale >= x) {
            //draw linSegment
            path.lineTo(frame.scale, busDrawData.offset)

            // A sync value of "55" is coloured channel1Color, and an Awaken frame overrides this
            // with lightBlueColor and the label WAKE.
            textPaint.color = if (frame.sync == "55") channel1Color
            else mathColor
            val label: String
            if (type == LinDataType.Awaken) {
                textPaint.color = lightBlueColor
                label = "WAKE"
            } else {
                label = "SYNC"
            }

            // The segment ends at the later of shift plus 12 bit lengths and offset; for example,
            // scale 100, shift 150, offset 140 and bitLength 2 give 150 + 24 - 100 = 74.
            val linDrawWidth = (if (frame.shift > frame.offset)
                frame.shift + busDrawData.data.bitLength * headOffset
            else frame.offset) - frame.scale
            x = drawSegment(
                canvas,
                busDrawData.offset,
                frame.scale,
                linDrawWidth,
                label,
                busDrawData
            )
        }
        return x
    }

    fun drawBus(canvas: Canvas, busDrawData: BusDrawData) {
        // The packet's frames are treated as LinFrame2.
        val frames = busDrawData.data.frames as List<LinFrame2>
        path.reset()
        // The baseline begins at segmentWidth, the same x where cursorX starts.
        path.moveTo(segmentWidth, busDrawData.offset)
        frames.forEach { frame ->
            if (frames.isNotEmpty()) {
                val enhancedMode = frame.enhancedChecksum
                if (frame.frameType == LinDataType.Invalid) {
                    cursorX = drawErr(canvas, frame, busDrawData, cursorX)
                } else {
                    cursorX = drawLinSegment(canvas, frame, busDrawData, frame.frameType, cursorX)
                    cursorX = drawLevelSegment(canvas, frame, busDrawData, cursorX)
                    cursorX = drawByteLabels(canvas, frame, busDrawData, cursorX)
                    cursorX = drawBitLabel(canvas, frame, busDrawData, cursorX)
                }
            }
        }


        // Carries the baseline to the right edge, resets the cursor for the next call, then
        // strokes the whole baseline at once.
        path.lineTo(size.width.toFloat(), busDrawData.offset)
        cursorX = segmentWidth
        canvas.drawPath(path, busDrawData.linePaint)
    }
}
