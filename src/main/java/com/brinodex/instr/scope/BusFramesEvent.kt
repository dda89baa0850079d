/*
 * Mutable event payload pairing bus information with a scope device.
 */
package com.brinodex.instr.scope

data class BusFramesEvent(
    var busInfo: BusInfo,
    var scope: ScopeDevice
)
