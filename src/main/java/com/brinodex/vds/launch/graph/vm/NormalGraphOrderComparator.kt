/*
 * Ranks channel/element pairs by index in RuntimeConfig.channelOrder, looked up per comparison, so
 * unlisted types (index -1) come first and pairs with equal types compare as 0.
 */
package com.brinodex.vds.launch.graph.vm

import com.brinodex.base.ChannelType
import com.brinodex.waveformbase.RenderElement

class NormalGraphOrderComparator : Comparator<Pair<ChannelType, RenderElement>> {
    override fun compare(o1: Pair<ChannelType, RenderElement>, o2: Pair<ChannelType, RenderElement>): Int {
        val channelOrder = com.brinodex.vds.launch.model.RuntimeConfig.channelOrder
        return compareValues(channelOrder.indexOf(o1.first), channelOrder.indexOf(o2.first))
    }
}
