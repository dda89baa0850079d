/*
 * Draws decoded CAN frames for one bus row as a baseline at the row's offset, broken by labelled,
 * arrow-ended boxes for frame fields. drawBusFrame walks the frames in order and, by frame format,
 * calls field helpers. Each helper draws a box only if its start x is at or right of lastX, the
 * right edge reached so far, and returns the new edge. Helpers extend the shared busPath to a
 * box's start, and drawSegmentBox restarts it past the box's end, so the line does not cross a
 * label. lastX is a field that is reset after each frame list.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.CanDataFormat
import com.brinodex.vds.domain.CanFrame2

class BusWaveformPainter(context: Context) : BusPainterBase(context) {
    /**
     * A fixed-size field box is bitLength * unitWidth wide, for example 48 for a bitLength of 2.
     */
    private val unitWidth = 24f
    /**
     * Set per frame from position == 1; it makes the acknowledgement suffix read "[~A]" instead of
     * "[A]".
     */
    private var inverted = false
    private val busPath = Path()
    private var lastX = segmentWidth

    /**
     * Draws the CRC box at dataScale with the acknowledgement suffix; if dataScale is left of
     * lastX the box is skipped and lastX comes back unchanged.
     */
    private fun drawDataSegment(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        return if (frame.dataScale >= lastX) {
            busPath.lineTo(frame.dataScale, busDrawData.offset)
            textPaint.color = channel4Color
            drawSegmentBox(
                canvas,
                busDrawData.offset,
                frame.dataScale,
                busDrawData.data.bitLength * unitWidth,
                frame.crc,
                busDrawData,
                true
            )
        } else {
            lastX
        }
    }

    private fun drawAddressSegment(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        return if (frame.offset >= lastX) {
            busPath.lineTo(frame.offset, busDrawData.offset)
            textPaint.color = channel4Color
            drawSegmentBox(
                canvas,
                busDrawData.offset,
                frame.offset,
                busDrawData.data.bitLength * frame.dataBase,
                frame.dlc,
                busDrawData,
                false
            )
        } else {
            lastX
        }
    }

    /**
     * Draws each data label at dataOffsets[index], bitLength * dataLengths[index] wide, and
     * carries the new edge from one byte to the next so an overlapping byte is skipped;
     * dataOffsets and dataLengths need at least as many entries as data.
     */
    private fun drawDataFields(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        var currentLastX = lastX
        frame.data.forEachIndexed { index, str ->
            val dataScale = frame.dataOffsets[index]
            val dataShift = frame.dataLengths[index]
            if (dataScale >= currentLastX) {
                busPath.lineTo(dataScale, busDrawData.offset)
                textPaint.color = whiteColor
                currentLastX = drawSegmentBox(
                    canvas,
                    busDrawData.offset,
                    dataScale,
                    busDrawData.data.bitLength * dataShift,
                    str,
                    busDrawData,
                    false
                )
            }
        }
        return currentLastX
    }

    private fun drawControlSegment(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        return if (frame.scale >= lastX) {
            busPath.lineTo(frame.scale, busDrawData.offset)
            textPaint.color = channel1Color
            drawSegmentBox(
                canvas,
                busDrawData.offset,
                frame.scale,
                busDrawData.data.bitLength * frame.dataShift,
                frame.id,
                busDrawData,
                false
            )
        } else {
            lastX
        }
    }

    /**
     * The error box spans from scale to dataScale + bitLength * unitWidth; scale 200, dataScale
     * 260 and bitLength 2 give 260 + 48 - 200 = 108.
     */
    private fun drawErrorSegment(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        return if (frame.scale >= lastX) {
            busPath.lineTo(frame.scale, busDrawData.offset)
            val errorWidth =
                frame.dataScale + busDrawData.data.bitLength * unitWidth - frame.scale
            textPaint.color = mathColor
            drawSegmentBox(
                canvas,
                busDrawData.offset,
                frame.scale,
                errorWidth,
                "Err",
                busDrawData,
                false
            )
        } else {
            lastX
        }
    }

    /**
     * Returns the new right edge. Width 0 or less draws nothing and returns x. When bitLength is 1
     * or less or fitLabel gives null, only a vertical tick 2 * arrowHeight tall is drawn and x is
     * returned, so the next field may start at the same x. Otherwise it draws a six-point outline
     * with pointed ends arrowWidth deep and centers the label. It then moves busPath to x + width
     * and returns that edge, so x 100 and width 48 give 148.
     */
    private fun drawSegmentBox(
        canvas: Canvas,
        y: Float,
        x: Float,
        width: Float,
        label: String,
        busDrawData: BusDrawData,
        appendState: Boolean
    ): Float {
        val path = Path()
        var text: String = label
        if (appendState) {
            text = if (inverted) {
                "$text[~A]"
            } else {
                "$text[A]"
            }
        }

        //判断画数字还是线条
        val labels: String? = fitLabel(width, text)
        var retX = x
        if (width > 0) {
            if (busDrawData.data.bitLength <= 1 || labels == null) {
                path.moveTo(x, y - arrowHeight)
                path.lineTo(x, y + arrowHeight)
                path.close()
            } else {
                path.moveTo(x, y)
                path.lineTo(x + arrowWidth, y - arrowHeight)
                path.lineTo(x + width - arrowWidth, y - arrowHeight)
                path.lineTo(x + width, y)
                path.lineTo(x + width - arrowWidth, y + arrowHeight)
                path.lineTo(x + arrowWidth, y + arrowHeight)
                path.close()
                canvas.drawText(labels, x + width / 2, y + textPaint.textSize / 2 - 3, textPaint)
                retX = x + width
                busPath.moveTo(retX, busDrawData.offset)
            }
            canvas.drawPath(path, busDrawData.linePaint)
        }


        return retX
    }

    /**
     * The remote CRC box starts where the address box ends, at offset + bitLength * dataBase;
     * offset 100, bitLength 2 and dataBase 8 place it at 116.
     */
    private fun drawRemoteSegment(
        canvas: Canvas,
        frame: CanFrame2,
        busDrawData: BusDrawData,
        lastX: Float
    ): Float {
        val scale = frame.offset + busDrawData.data.bitLength * frame.dataBase
        return if (scale >= lastX) {
            busPath.lineTo(scale, busDrawData.offset)
            textPaint.color = channel4Color
            drawSegmentBox(
                canvas,
                busDrawData.offset,
                scale,
                busDrawData.data.bitLength * unitWidth,
                frame.crc,
                busDrawData,
                true
            )
        } else {
            lastX
        }
    }

    /**
     * Every frame must be a CanFrame2; any other element makes the cast throw ClassCastException.
     */
    fun drawBusFrame(
        canvas: Canvas,
        busDrawData: BusDrawData
    ) {
        val markers: List<Any> = busDrawData.data.frames
        busPath.reset()
        busPath.moveTo(segmentWidth, busDrawData.offset)
        markers.forEach {
            val r = it as CanFrame2
            InstrContextLog.Trg.logd("buildConfig:${r.scale}")
            InstrContextLog.Trg.logd("dataWidth:${busDrawData.data.bitLength}")
            inverted = r.position == 1
            if (markers.isEmpty()) {
                return@forEach
            }
            // Each helper gets the edge the previous one returned, so this order is the
            // left-to-right drawing order; OverLoad frames draw the same fields as Remote frames.
            when (r.frameFormat) {
                CanDataFormat.Data -> {
                    lastX = drawControlSegment(canvas, r, busDrawData, lastX)
                    lastX = drawAddressSegment(canvas, r, busDrawData, lastX)
                    lastX = drawDataFields(canvas, r, busDrawData, lastX)
                    lastX = drawDataSegment(canvas, r, busDrawData, lastX)
                }

                CanDataFormat.Remote -> {
                    lastX = drawControlSegment(canvas, r, busDrawData, lastX)
                    lastX = drawAddressSegment(canvas, r, busDrawData, lastX)
                    lastX = drawRemoteSegment(canvas, r, busDrawData, lastX)
                }

                CanDataFormat.Err -> {
                    lastX = drawErrorSegment(canvas, r, busDrawData, lastX)
                }

                CanDataFormat.OverLoad -> {
                    lastX = drawControlSegment(canvas, r, busDrawData, lastX)
                    lastX = drawAddressSegment(canvas, r, busDrawData, lastX)
                    lastX = drawRemoteSegment(canvas, r, busDrawData, lastX)
                }
            }
        }
        // Finishes the baseline at the window's right edge. lastX goes back to segmentWidth so
        // that the next call does not skip fields left of this call's last box.
        busPath.lineTo(size.width.toFloat(), busDrawData.offset)
        this.lastX = segmentWidth
        canvas.drawPath(busPath, busDrawData.linePaint)
    }

}
