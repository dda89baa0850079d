/*
 * Sorts channel/element pairs by channel position in RuntimeConfig.channelOrder; an unlisted type
 * yields -1 and so precedes every listed one.
 */
package com.brinodex.vds.launch.graph.vm

import com.brinodex.base.ChannelType
import com.brinodex.waveformbase.RenderElement

class GraphOrderComparator : Comparator<Pair<ChannelType, RenderElement>> {
    override fun compare(o1: Pair<ChannelType, RenderElement>, o2: Pair<ChannelType, RenderElement>): Int {
        val channelOrder = com.brinodex.vds.launch.model.RuntimeConfig.channelOrder
        return compareValues(channelOrder.indexOf(o1.first), channelOrder.indexOf(o2.first))
    }
}
