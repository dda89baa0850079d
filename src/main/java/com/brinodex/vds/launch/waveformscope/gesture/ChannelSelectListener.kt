/*
 * Single-method callback that receives a chosen ChannelType.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.base.ChannelType

interface ChannelSelectListener {
    fun onChannelSelected(channel: ChannelType)
}
