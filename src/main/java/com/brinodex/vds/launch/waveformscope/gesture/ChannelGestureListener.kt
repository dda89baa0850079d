/*
 * Receives selection and move callbacks for channel markers and indexed lines, as sent by
 * ChannelOffsetGesture.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.base.ChannelType

interface ChannelGestureListener {
    fun onLineSelected(index: Int)
    fun onChannelSelected(channel: ChannelType)
    fun onLineMoved(index: Int, distance: Int)
    fun onChannelMoved(channel: ChannelType, distance: Int)
}
