package com.brinodex.vds.launch.waveformscope.painter

import com.brinodex.base.ChannelType

/**
 * Per-channel drawing state; WidgetDrawConfig holds a list of these.
 */
data class WidgetDrawChannelConfig(val type: ChannelType, val enable:Boolean,val isSelected:Boolean, val point: Int, val state: Int)
