/*
 * Per-input states for triggering, numbered by ordinal from H 0 to Fall 4.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class InputMode: NumberedDescription {
    H,
    L,
    X,
    Rise,
    Fall;

    override fun getDescription(): String {
        return this.name
    }

    override fun getNumber(): Int {
        return ordinal
    }

    /**
     * True only for Rise and Fall, false for H, L and X.
     */
    val isEdge get() = (this == Rise || this == Fall)
}
