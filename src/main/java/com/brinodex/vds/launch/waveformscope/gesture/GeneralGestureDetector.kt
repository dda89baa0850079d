/*
 * Turns pointer movement into drag and scroll events for a GeneralGestureListener. One pointer
 * yields drag deltas once it moves more than 5 px. Two pointers yield scroll steps from changes in
 * their spacing, one step per 50 px. The first qualifying movement locks the direction, which is
 * held until end together with the leftover scroll remainder.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import com.brinodex.vds.launch.waveformscope.GestureDirection
import kotlin.math.abs

/**
 * 使用相对移动，直到上次action结束为止
 */
open class GeneralGestureDetector : GestureHandler {
    private var lastPoints = emptyList<Point>()
    private var direction = GestureDirection.None

    private var listener: GeneralGestureListener? = null
    private val threshold = 50

    /**
     * Builds a fresh adapter on each call, replacing any listener set before.
     */
    fun configureGeneralGestureListener(listener: GeneralGestureAdapter.() -> Unit) {
        val adapter = GeneralGestureAdapter()
        listener.invoke(adapter)
        setOnGeneralGestureListener(adapter)
    }

    protected fun setGeneralGestureListener(listener: GeneralGestureListener?) {
        this.listener = listener
    }

    fun setOnGeneralGestureListener(listener: GeneralGestureListener) {
        this.listener = listener
    }

    override fun begin(points: List<Point>): Boolean {
        lastPoints = points
        return true
    }

    override fun reset() {
        listener?.onCancel()
    }

    override fun end(points: List<Point>) {
        direction = GestureDirection.None
        lastPoints = emptyList()
        accumulated = 0
    }

    override fun move(points: List<Point>): Boolean {
        // Adding or lifting a finger only rebases, so the jump in coordinates is not read as
        // movement.
        if (lastPoints.size != points.size) {
            lastPoints = points
            return true
        }

        // 手势移动
        when (points.size) {
            1 -> onSingleMove(points)
            2 -> {
                // 先记住当前和上一次的距离 差值
                val diffX = abs(lastPoints[0].x - lastPoints[1].x) - abs(points[0].x - points[1].x)
                val diffY = abs(lastPoints[0].y - lastPoints[1].y) - abs(points[0].y - points[1].y)

                if (handleScroll(diffX, diffY)) {
                    lastPoints = points
                }
            }
        }

        return true
    }

    protected fun onSingleMove(points: List<Point>) {
        val xDiff = abs(points[0].x - lastPoints[0].x)
        val yDiff = abs(points[0].y - lastPoints[0].y)
        // lastPoints advances only on a report, so moves of 5 px or less accumulate.
        if (xDiff > 5 || yDiff > 5) {
            if (direction == GestureDirection.None)
                // Fixed for the rest of the gesture; equal deltas choose Vertical.
                direction = if (xDiff > yDiff) GestureDirection.Horizontal else GestureDirection.Vertical

            listener?.onDrag(direction, points[0].x - lastPoints[0].x, points[0].y - lastPoints[0].y)
            lastPoints = points
        }
    }

    private var accumulated = 0
    protected fun handleScroll(xDiff: Int, yDiff: Int): Boolean {
        if (direction == GestureDirection.None) {
            // An axis wins only if it leads the other by more than 10 px and exceeds 50 px. Until
            // then, no scroll is sent.
            if (abs(xDiff) > abs(yDiff) + 10) {
                if (abs(xDiff) > threshold)
                    direction = GestureDirection.Horizontal
            } else if (abs(yDiff) > abs(xDiff) + 10) {
                if (abs(yDiff) > threshold)
                    direction = GestureDirection.Vertical
            }
        }

        when (direction) {
            GestureDirection.Vertical -> {
                // Integer division gives whole steps and the remainder carries over: 70 gives one
                // step and keeps 20, while -70 gives -1 and keeps -20.
                if ((yDiff + accumulated) / threshold != 0) {
                    listener?.onScroll(direction, (yDiff + accumulated) / threshold)
                    accumulated = (yDiff + accumulated) % threshold
                    return true
                }
            }
            GestureDirection.Horizontal -> {
                if ((xDiff + accumulated) / threshold != 0) {
                    listener?.onScroll(direction, (xDiff + accumulated) / threshold)
                    accumulated = (xDiff + accumulated) % threshold
                    return true
                }
            }
            else -> {}
        }

        return false
    }
}
