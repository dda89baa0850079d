/*
 * Declares the write side of a DataCenter, reached through its writer property: cursor and
 * TorviTia setters, plus reads of channel scales and offsets.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineType
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineType

/**
 * Mixes setters with getters such as getChannelScale, getCursorRatio and getTorviTiaValue.
 */
interface ControlWriter {
    fun setCursorIndex(visibleWaveformNum: Int)
    fun setCursorStart(startPosInView: Int)
    fun setTorviTiaLine(index: Int, type: TorviTiaLineType)
    fun setTorviTiaIndex(minusStep: Int)
    fun getChannelScale(channelType: ChannelType): Int
    fun getChannelOffset(channelType: ChannelType): Int
    /**
     * Gives every channel's scale at once as a Float, unlike getChannelScale, which returns an Int
     * for one channel.
     */
    fun getChannelScaleMap():Map<ChannelType,Float>
    fun setCursorLine(vLine: CursorLineType)
    fun setCursorChannel(channel: ChannelType)
    fun setCursorWindow(window: Int)
    fun setCursorVisible(visible: Boolean)
    fun setCursorRatio(ratio: Double): Unit
    fun setCursorSpacing(spacing: Int): Unit
    /**
     * Pairs a value with the line type it applies to, whereas setCursorLine only chooses the line.
     */
    fun setCursorLineAt(value: Int, type: CursorLineType)
    /**
     * Returns Float while setCursorRatio takes Double, so callers convert between the two types.
     */
    fun getCursorRatio(): Float
    fun setCursorRange(startPos: Int, halfScreenLength: Int)
    fun setCursorPosition(position: Int)
    fun setCursorLocked(locked: Boolean)
    fun getTorviTiaValue():Float
}
