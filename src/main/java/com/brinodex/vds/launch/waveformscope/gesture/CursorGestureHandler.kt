/*
 * Lets a single finger pick and drag cursor lines, moving along one axis at a time. The
 * CursorState flags decide which lines exist, and setCursorPoints gives their positions. begin
 * hit-tests the touch within 20 px, move reports scaled offsets once they exceed 3 px, and end
 * reports a tap while a lock choice is active, then clears the per-gesture state. Calls must run
 * begin, then any number of move, then end. The caller keeps points and scale current.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorLineType
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import kotlin.math.abs

/**
 * 光标交互
 */
class CursorGestureHandler(private val cursorDataProvider: CursorState) : GestureHandler {
    /**
     * Read through to the CursorState on every access, so a choice changed elsewhere during a
     * gesture is seen by the next move.
     */
    private val lineChoose: CursorLineChoose
        get() = cursorDataProvider.cursorLine
    private var enabled = false
    private var lastPoints = emptyList<Point>()
    private var listener: CursorLineListener? = null
    private var yDisabled = false

    /**
     * 与X轴，获取2条
     */
    private fun getLinesForX(): List<Pair<Int, CursorLineType>> {
        val lines = mutableListOf<Pair<Int, CursorLineType>>()
        // X1 is present when isCursorVisible is set and X2 when isCursorMarked is set. When both
        // are present, the currently chosen line goes first, so begin prefers it if both lie near
        // the touch.
        if (cursorDataProvider.isCursorVisible && cursorDataProvider.isCursorMarked) {
            // x1,x2
            if (lineChoose == CursorLineChoose.X2)
                lines.addAll(
                    listOf(
                        cursorPoints.x2Point to CursorLineType.X2,
                        cursorPoints.x1Point to CursorLineType.X1
                    )
                )
            else
                lines.addAll(
                    listOf(
                        cursorPoints.x1Point to CursorLineType.X1,
                        cursorPoints.x2Point to CursorLineType.X2
                    )
                )
        } else if (cursorDataProvider.isCursorVisible) {
            // x1
            lines.add(cursorPoints.x1Point to CursorLineType.X1)
        } else if (cursorDataProvider.isCursorMarked) {
            // x2
            lines.add(cursorPoints.x2Point to CursorLineType.X2)
        }

        return lines
    }

    /**
     * 与Y轴，获取2条
     */
    private fun getLinesForY(): List<Pair<Int, CursorLineType>> {
        val lines = mutableListOf<Pair<Int, CursorLineType>>()
        // Same ordering rule for Y: Y1 is present when isCursorLocked is set and Y2 when
        // isCursorLabelVisible is set, with the chosen one first.
        if (cursorDataProvider.isCursorLocked && cursorDataProvider.isCursorLabelVisible) {
            // y1,y2
            if (lineChoose == CursorLineChoose.Y2)
                lines.addAll(
                    listOf(
                        cursorPoints.y2Point to CursorLineType.Y2,
                        cursorPoints.y1Point to CursorLineType.Y1
                    )
                )
            else
                lines.addAll(
                    listOf(
                        cursorPoints.y1Point to CursorLineType.Y1,
                        cursorPoints.y2Point to CursorLineType.Y2
                    )
                )
        } else if (cursorDataProvider.isCursorLocked) {
            // y1
            lines.add(cursorPoints.y1Point to CursorLineType.Y1)
        } else if (cursorDataProvider.isCursorLabelVisible) {
            // y2
            lines.add(cursorPoints.y2Point to CursorLineType.Y2)
        }

        return lines
    }

    /**
     * Set by begin and cleared by end.
     */
    private var selectedLine: CursorLineType? = null
    private fun getNearbyLines(x: Int, y: Int): List<CursorLineType> {
        // X candidates precede Y candidates, so an X line wins when lines on both axes are in
        // range. Y lines are dropped entirely while yDisabled is set.
        var lines = getLinesForX() + if (yDisabled) emptyList() else getLinesForY()
        lines = lines.filter {
            // X lines are matched against the touch x, Y lines against the touch y.
            if (it.second.isX()) isNearby(x, it.first) else isNearby(y, it.first)
        }

        return lines.map { it.second }
    }

    private fun isNearby(point: Int, y: Int): Boolean {
        val dif = 20
        // Inclusive band: a line at 100 matches touches from 80 to 120, but not 121.
        return !(point > y + dif || point < y - dif)
    }

    private var cursorPoints = CursorPoints()
    fun setCursorPoints(points: CursorPoints) {
        cursorPoints = points
    }

    private var scaleX = 1.0f
    private var scaleY = 1.0f
    fun setScale(scaleX: Float, scaleY: Float) {
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun begin(points: List<Point>): Boolean {
        if (points.size != 1 || !enabled)
            return false

        // A touch near no candidate line returns false and the gesture is declined.
        val selectLine = getNearbyLines(points[0].x, points[0].y).firstOrNull() ?: return false
        this.selectedLine = selectLine
        if (selectLine.toCursorLineChoose() != lineChoose) {
            // Picking a different line reports onLineSelected at once, except when that axis is in
            // its X1AndX2Lock or Y1AndY2Lock choice. In that case the choice stays and end may
            // report the selection instead.
            if (selectLine.isX() && lineChoose != CursorLineChoose.X1AndX2Lock
                || selectLine.isY() && lineChoose != CursorLineChoose.Y1AndY2Lock
            ) {
                // 更改选择项,并且不触发移动
                listener?.onLineSelected(selectLine)
            }
        }
        // Every accepted begin reports activation, paired with onActiveChanged(false) in end.
        listener?.onActiveChanged(true)
        lastPoints = points
        return true
    }

    private var held = false
    fun setYDisabled(yDisabled: Boolean) {
        this.yDisabled = yDisabled
    }

    override fun move(points: List<Point>): Boolean {
        if (points.size != 1) {
            return false
        } else if (lastPoints.size == 1) {
            // The axis comes from the current lineChoose, not from selectedLine. The pixel delta
            // is measured from the last reported point and multiplied by a stored scale factor.
            val diff: Float = if (lineChoose.isY())
                (points[0].y - lastPoints[0].y) * scaleX
            else
                (points[0].x - lastPoints[0].x) * scaleY
            // lastPoints moves only when an offset is reported, so small steps add up: with scale
            // 1, two 2 px moves fire once with 4.
            if (abs(diff) > 3f) {
                // Dereferences selectedLine, so move must follow a begin that returned true.
                notifyLineMoved(diff.toInt(), selectedLine!!)
                moved = true
                lastPoints = points
            }
            // A single-pointer move is claimed even below the 3 px threshold.
            return true
        }

        return false
    }

    private fun notifyLineMoved(offset: Int, line: CursorLineType) {
        listener?.onLineMoved(offset, line)
    }

    override fun reset() {

    }

    override fun end(points: List<Point>) {
        // If no offset was reported while a lock choice is active, the touched line is reported as
        // selected on release.
        if (!held && !moved && lineChoose.isLock()) {
            // 不是移动，并且之前已经lock
            if (selectedLine != null)
                listener?.onLineSelected(selectedLine!!)
        }
        listener?.onActiveChanged(false)
        // Restoring the idle state here lets the next begin start fresh.
        lastPoints = emptyList()
        held = false
        moved = false
        selectedLine = null
    }

    private var moved = false
    fun setListener(listener: CursorLineListener) {
        this.listener = listener
    }
}
