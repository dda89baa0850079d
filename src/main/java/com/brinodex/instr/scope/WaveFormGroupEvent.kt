/*
 * Mutable event payload pairing a channel list with a scope device.
 */
package com.brinodex.instr.scope

data class WaveFormGroupEvent(
    var frameWaveform: ChannelList,
    var scope: ScopeDevice
)
