/*
 * Builds its channel list once, on the first read of items: one ScopeChannelImpl per index from 0
 * up to count, all sharing the same scope. A count of 0 gives an empty list, and a negative count
 * makes the ArrayList constructor throw.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.ChannelCollection
import com.brinodex.instr.scope.ChannelControl

class ChannelListImpl(private val scope: ScopeInstrument, override val count: Int) :
    ChannelCollection<ChannelControl> {
    private val channelsLazy: List<ScopeChannelImpl> by lazy {
        count.createChannels()
    }

    private fun Int.createChannels(): List<ScopeChannelImpl> {
        return ArrayList<ScopeChannelImpl>(this).apply {
            repeat(this@createChannels) {
                add(ScopeChannelImpl(scope, it))
            }
        }
    }

    override val items: List<ScopeChannelImpl>
        get() = channelsLazy

}
