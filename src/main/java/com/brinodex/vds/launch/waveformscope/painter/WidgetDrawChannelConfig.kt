/*
 * Drawing state for one channel: enabled, selected, position and direction.
 */
package com.brinodex.vds.launch.waveformscope.painter

import com.brinodex.base.ChannelType

data class WidgetDrawChannelConfig(val channelType: ChannelType, val enabled:Boolean,val selected:Boolean, val position: Int, val direction: Int)
