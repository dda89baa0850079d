/*
 * Slope directions for triggering, numbered by ordinal: Raise 0, Fall 1, Dual 2.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class SlopeType :NumberedDescription {
    Raise,
    Fall,
    Dual;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
