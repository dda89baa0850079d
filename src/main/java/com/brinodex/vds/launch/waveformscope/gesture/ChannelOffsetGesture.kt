/*
 * Lets a single-finger vertical drag move either a channel marker near the left edge or one of the
 * line offsets near the right edge, and reports to a ChannelGestureListener. begin hit-tests the
 * touch, checking markers before lines. It records which kind of item was picked in channelMode,
 * with selectedChannel or selectedIndex, and stores the touch in lastPoints. move then reports
 * vertical deltas for that item. begin must succeed before move, because move reads lastPoints[0].
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import app.ui.Size
import com.brinodex.base.ChannelType
import kotlin.math.abs

class ChannelOffsetGesture(
        private val listener: ChannelGestureListener,
        private var windowSize: Size,
) : GestureHandler {

    private var selectedIndex = 0
    private var selectedChannel: ChannelType = ChannelType.CH1

    // true for channel, false for line
    private var channelMode: Boolean = true

    override fun begin(points: List<Point>): Boolean {
        if (points.size != 1) return false
        val point = points[0]
        // A marker is hit when x is under 50 and the touch is within 30 px of its y, e.g. x=20,
        // y=112 against a marker at 100; the first matching marker wins.
        markers.forEach { (type, y) ->
            if (point.x < 50) {
                if (abs(point.y - y) < 30) {
                    listener.onChannelSelected(type)
                    selectedChannel = type
                    lastPoints = points
                    channelMode = true
                    return true
                }
            }
        }

        // Reached only when no marker matched; the touch must be within 40 px of the right edge
        // and 20 px of the line's y.
        lineOffsets.forEachIndexed { index, y ->
            if (point.x + 40 > windowSize.width) {
                if (abs(point.y - y) < 20) {
                    listener.onLineSelected(index)
                    selectedIndex = index
                    lastPoints = points
                    channelMode = false
                    return true
                }
            }
        }
        return false
    }

    private var lastPoints: List<Point> = emptyList()

    override fun move(points: List<Point>): Boolean {
        if (points.size != 1) return false
        if (channelMode) {
            // Moves of 3 px or less are ignored, and lastPoints advances only when a move is
            // reported, so a drag 100→102→104 sends a single +4.
            if (abs(points[0].y - lastPoints[0].y) > 3) {
                listener.onChannelMoved(selectedChannel, (points[0].y - lastPoints[0].y))
                lastPoints = points
            }
        } else {

            if (abs(points[0].y - lastPoints[0].y) > 3) {
                listener.onLineMoved(selectedIndex, (points[0].y - lastPoints[0].y))
                lastPoints = points
            }
        }

        return true
    }

    override fun end(points: List<Point>) {

    }

    override fun reset() {

    }

    private var markers: List<Pair<ChannelType, Int>> = emptyList()
    private var lineOffsets = listOf<Int>(0, 0)

    fun setMarkers(l: List<Pair<ChannelType, Int>>) {
        markers = l
    }

    fun setWindowSize(ws: Size) {
        windowSize = ws
    }
}
