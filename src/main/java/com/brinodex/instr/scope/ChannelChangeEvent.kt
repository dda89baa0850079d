/*
 * Event payload pairing a changed channel control with its change type.
 */
package com.brinodex.instr.scope

data class ChannelChangeEvent(
    val channel: ChannelControl,
    val type: ChannelChangeType
)
