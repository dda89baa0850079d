/*
 * Holds one channel's enabled, offset, range and highlight flags as observables; updateFromChannel
 * copies the first three from a ChannelControl, while channelHighlighted keeps its false default
 * unless set directly.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

import com.brinodex.instr.scope.ChannelControl

class ChannelState(val channelIndex: Int) {
    val channelEnabled: ObservableBoolean = ObservableBoolean(true)
    val channelOffset: ObservableInt = ObservableInt(0)
    val channelRange: ObservableInt = ObservableInt(0)
    val channelHighlighted: ObservableBoolean = ObservableBoolean(false)

    fun updateFromChannel(channel: ChannelControl) {
        channelEnabled.set(channel.isProbeEnabled)
        channelOffset.set(channel.channelIndex)
        channelRange.set(channel.range)
    }
}
