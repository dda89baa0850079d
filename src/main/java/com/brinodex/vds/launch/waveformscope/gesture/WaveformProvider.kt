/*
 * Gives, for an x position, each channel's vertical range at that x.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.base.ChannelType

interface WaveformProvider {
    fun channelsAt(x: Int): Map<ChannelType, IntRange>
}
