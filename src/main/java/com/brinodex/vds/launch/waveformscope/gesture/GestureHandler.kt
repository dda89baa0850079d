/*
 * Touch handler contract: begin and move return whether they consume the event, while end and
 * reset return nothing.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point

interface GestureHandler {
    // return true for consume event
    fun begin(points: List<Point>): Boolean

    fun move(points: List<Point>): Boolean

    fun end(points: List<Point>)

    fun reset()
}
