/*
 * Builds the serializable set of channel records for a scope option. count defaults to the
 * option's channelSize, and items defaults to one ScopeChannel per index, with probeIndex running
 * from 0 until count.
 */
package com.brinodex.serialization

import com.brinodex.instr.Switch
import com.brinodex.instr.scope.ChannelCollection
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ScopeOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * option is not serialized, so a decoded instance always gets the default option.
 */
@Serializable
data class ScopeChannels(@Transient val option: ScopeOption = ScopeOption.defaultOption,
                    override val count: Int = option.channelSize,
                    override val items: List<ScopeChannel> = (0 until count).map {
                        ScopeChannel(
                            probeIndex = it
                        )
                    }) : ChannelCollection<ChannelControl> {

    @Transient
    private val switchState = Switch.On

}
