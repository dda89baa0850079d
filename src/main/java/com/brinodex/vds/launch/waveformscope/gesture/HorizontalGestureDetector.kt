/*
 * Reports single-finger horizontal drags to moveCallback as scaled x offsets. The first movement
 * above 3 px on either axis decides the gesture. If vertical movement dominates, move returns
 * false. Otherwise the gesture locks horizontal, and every later move beyond 3 px reports its
 * signed x delta, even when that move is mostly vertical.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import com.brinodex.vds.launch.waveformscope.GestureDirection
import kotlin.math.abs

class HorizontalGestureDetector(private val moveCallback: (Int) -> Unit) : GestureHandler {
    private var lastPoints = emptyList<Point>()
    private var direction = GestureDirection.None
    override fun begin(points: List<Point>): Boolean {
        if (points.size != 1)
            return false
        lastPoints = points
        return true
    }

    override fun end(points: List<Point>) {
        direction = GestureDirection.None
        lastPoints = emptyList()
    }

    override fun move(points: List<Point>): Boolean {
        if (points.isEmpty() || points.size != 1) {
            return false
        } else {
            if (lastPoints.isEmpty()) {
                lastPoints = points
                return true
            }
            // Measured from the last reported point, so smaller moves accumulate until one exceeds
            // 3 px.
            var xDiff = abs(points[0].x - lastPoints[0].x)
            var yDiff = abs(points[0].y - lastPoints[0].y)
            // 移动即【锁定】
            if (xDiff > 3 || yDiff > 3) {
                if (direction == GestureDirection.None && xDiff < yDiff) {
                    return false
                } else {
                    direction = GestureDirection.Horizontal
                    val offset = (points[0].x - lastPoints[0].x) * scale
                    // A 10 px x move with scale 1.5 passes 15.
                    moveCallback(offset.toInt())
                    lastPoints = points
                }
            }
        }

        return true
    }

    override fun reset() {

    }

    private var scale = 1.0f
    fun setScale(scaleX: Float, scaleY: Float) {
        this.scale = scaleY
    }
}
