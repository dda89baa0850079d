/*
 * Callback contract for status, file loading, observation and lifecycle; every method has an empty
 * default body, so implementers override only what they need.
 */
package com.brinodex.instr.scope

interface ScopeCallback2 {
    fun observeStatus(delegate: (ScopeEvent) -> Unit) {}

    fun loadFile(filepath: String, progressQuery: String, delegate: (ScopeEvent) -> Unit) {}

    fun observe(delegate: (ScopeEvent) -> Unit) {}

    fun clear() {}

    fun reset() {}

    fun connect(factoryCallback: () -> Unit) {}

    fun stop() {}
}
