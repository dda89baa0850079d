package com.brinodex.instr.scope

/**
 * What changed on a channel, carried by a ChannelChangeEvent.
 */
enum class ChannelChangeType {
    All,
    Display,
    Coupling,
    Scale,
    Offset,
    ProbeAttenuation,
    unit,
    Bandwidth,
    Reverse
}
