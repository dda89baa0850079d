/*
 * Selects the waveform closest to a single-finger touch and reports it to a ChannelSelectListener,
 * then hands every touch on to GeneralGestureDetector's begin. The WaveformProvider supplies each
 * channel's vertical extent at the touch x.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import android.graphics.Point
import kotlin.math.abs

class WaveformSelectGesture(private val waveformProvider: WaveformProvider) :
        GeneralGestureDetector() {

    private fun selectAt(x: Int, y: Int) {
        if (selectedListener != null) {
            val channels = waveformProvider.channelsAt(x)
            val pairList = channels.map { me ->
                val yp = me.value
                // Distance is 0 inside the range and otherwise measured to the nearer end: range
                // 100..150 with y=160 gives 10, which is selected if it is the smallest and under
                // 20.
                val distance = if (yp.contains(y)) {
                    0
                } else
                    minOf(abs(y - yp.first), abs(y - yp.last))
                me.key to distance
            }
            if (pairList.isEmpty()) return
            val min =
                    pairList.sortedWith(Comparator { o1, o2 -> o1.second - o2.second }).first()
            if (min.second < 20) {
                selectedListener?.onChannelSelected(min.first)
            }
        }
    }

    override fun begin(points: List<Point>): Boolean {
        if (points.size == 1)
            selectAt(points[0].x, points[0].y)
        return super.begin(points)
    }


    private var selectedListener: ChannelSelectListener? = null

    fun setOnWaveformSelectedListener(listener: ChannelSelectListener) {
        selectedListener = listener
    }
}
