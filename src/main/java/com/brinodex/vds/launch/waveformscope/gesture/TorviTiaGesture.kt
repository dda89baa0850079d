/*
 * Lets the user drag one of two vertical lines, located by the x positions in TorviTiaPoints,
 * sideways, and reports to a TorviTiaLineListener. Nothing responds until setEnabled(true). begin
 * then picks the line within 20 px of the touch, signals active state and the selection, and
 * stores the touch. move reports scaled x deltas for the selected line. end clears the state and
 * reports that no line is selected.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import com.brinodex.instr.InstrContextLog
import kotlin.math.abs

class TorviTiaGesture : GestureHandler {

    private var enabled = false
    private var listener: TorviTiaLineListener? = null
    private var scale = 1f
    private var linePoints: TorviTiaPoints = TorviTiaPoints()

    override fun begin(points: List<Point>): Boolean {
        if (points.size != 1) {
            return false
        }

        if (!enabled) {
            return false
        }

        val point = points[0]

        // x1Point is tested first, so when both lines are within reach the first line wins.
        if (isNear(point.x, linePoints.x1Point)) {
            listener?.onActiveChanged(true)
            lastPoints = points
            selectedLine = TorviTiaLineType.FirstLine
            listener?.onLineSelected(selectedLine)
            return true
        } else if (isNear(point.x, linePoints.x2Point)) {
            listener?.onActiveChanged(true)
            lastPoints = points
            selectedLine = TorviTiaLineType.LastLine
            listener?.onLineSelected(selectedLine)
            return true
        } else {
            listener?.onActiveChanged(false)
            selectedLine = null
            listener?.onLineSelected(selectedLine)
            return false
        }
    }

    private var lastPoints: List<Point> = emptyList()

    private fun isNear(position: Int, target: Int): Boolean {
        // The range is inclusive: target 100 accepts 80 through 120.
        val OPSIZE = 20
        return position in (target - OPSIZE)..(target + OPSIZE)
    }

    override fun move(points: List<Point>): Boolean {
        if (points.size != 1 || lastPoints.size != 1) return false
        // Pixel deltas are multiplied by the x scale: with scale 2 a 2 px drag becomes 4 and is
        // reported, while at scale 1 it is dropped by the check below.
        val diff = (points[0].x - lastPoints[0].x) * scale
        if (abs(diff) > 3) {
            InstrContextLog.Trg.logd("onMove diff:${diff.toInt()}")
            listener?.onLineMoved(diff.toInt(), selectedLine!!)
            lastPoints = points
        }
        return true
    }

    override fun end(points: List<Point>) {
        listener?.onActiveChanged(false)
        lastPoints = emptyList()
        selectedLine = null
        listener?.onLineSelected(selectedLine)
    }

    override fun reset() {

    }

    private var selectedLine: TorviTiaLineType? = null

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    fun setLinePoints(points: TorviTiaPoints) {
        linePoints = points
    }

    /**
     * Only the horizontal factor is stored, since move measures x distances alone.
     */
    fun setScale(yScale: Float, xScale: Float) {
        scale = xScale
    }

    fun setListener(listener: TorviTiaLineListener) {
        this.listener = listener
    }
}
