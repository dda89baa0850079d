/*
 * CAN frame kinds for triggering, numbered by declaration position from Data 0 through Overload 3.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class CanconditionType: NumberedDescription {
    Data,
    Remote,
    Error,
    Overload;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
