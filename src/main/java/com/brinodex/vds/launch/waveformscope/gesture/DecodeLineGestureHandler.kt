/*
 * Lets a single finger grab one of two decode lines by its y position and drag it vertically.
 * begin selects index 0 or 1 when the touch lies within 15 px of s1Point or s2Point. move then
 * reports scaled vertical offsets above 3 px for that index.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import kotlin.math.abs

class DecodeLineGestureHandler : GestureHandler {
    private var enabled = false
    private var lastPoints = emptyList<Point>()
    private var decodePoints = DecodePoints()
    private var listener: DecodeLineListener? = null
    override fun reset() {

    }

    private var selectedIndex = 0
    override fun begin(points: List<Point>): Boolean {
        if (points.size != 1 || !enabled)
            return false
        // s1 is tested first, so it wins when both lines are in range.
        if (isNear(points[0].y, decodePoints.s1Point)) {
            listener?.onDecodeLineSelected(0)
            selectedIndex = 0
            lastPoints = points
            return true
        } else if (isNear(points[0].y, decodePoints.s2Point)) {
            listener?.onDecodeLineSelected(1)
            selectedIndex = 1
            lastPoints = points
            return true
        }

        return false
    }

    override fun end(points: List<Point>) {

    }

    fun setDecodePoints(decodePoints: DecodePoints) {
        this.decodePoints = decodePoints
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun move(points: List<Point>): Boolean {
        if (points.size != 1) {
            return false
        } else if (lastPoints.size == 1) {
            // The delta runs from the last reported point, so steps of 3 px or less accumulate
            // until one report covers them.
            var offset = (points[0].y - lastPoints[0].y) * scale

            if (abs(offset) > 3f) {
                listener?.onDecodeLineMoved(selectedIndex, offset.toInt())
                lastPoints = points
            }

            return true
        }

        return false
    }

    private var scale = 1.0f
    fun setScale(scaleX: Float, scaleY: Float) {
        this.scale = scaleX
    }

    fun setListener(listener: DecodeLineListener) {
        this.listener = listener
    }

    private fun isNear(y: Int, y1: Int): Boolean {
        val dif = 15
        // Inclusive: with s1Point 100, touches from 85 to 115 select it.
        return !(y > y1 + dif || y < y1 - dif)
    }
}
