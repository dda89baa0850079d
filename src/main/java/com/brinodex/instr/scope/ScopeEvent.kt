package com.brinodex.instr.scope

sealed class ScopeEvent {
    data class Progress(val progress: Int) : ScopeEvent()
    data class ConfirmMax(val max: Int) : ScopeEvent()
    /**
     * Empty is a plain class, so two separate instances are never equal.
     */
    class Empty : ScopeEvent()
}
