/*
 * Declares what a scope data source exposes: an optional waveform buffer consumer, consumers for
 * channel and trigger states, and an acquisition-state setter.
 */
package app.scope

import app.either.BooleanConsumer
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.BusInfo
import com.brinodex.instr.scope.ChannelList
import java.nio.ShortBuffer

interface ScopeSource {
    val waveformBuffer: BooleanConsumer<ShortBuffer>?
    val channelStates: BooleanConsumer<ChannelList>
    val triggerStates: BooleanConsumer<BusInfo>

    fun setAcquisitionState(state: AcquisitionState)
}
