/*
 * Single-method listener that is told when some state has changed.
 */
package com.brinodex.instr.scope

interface ScopeCallback {
    fun notifyChanged()
}
