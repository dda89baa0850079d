/*
 * Event payload pairing a changed wave buffer source with its change type.
 */
package com.brinodex.instr.scope

data class ScopeStorageChangeEvent(
    val scopeStorage: WaveBufferSource,
    val type: ScopeStorageChangeType
)
