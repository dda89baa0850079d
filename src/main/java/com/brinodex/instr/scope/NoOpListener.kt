/*
 * Exposes one shared ScopeCallback whose notifyChanged does nothing, for places that require a
 * callback.
 */
package com.brinodex.instr.scope

private val NO_OP = object : ScopeCallback {
    override fun notifyChanged() {
    }
}

val noOp: ScopeCallback
    get() {
        return NO_OP
    }
