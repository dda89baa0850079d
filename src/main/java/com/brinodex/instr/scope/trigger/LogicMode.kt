/*
 * Logic-combining modes for a trigger, numbered by ordinal: AND 0, OR 1, XOR 2, XNOR 3.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class LogicMode : NumberedDescription {
    AND,
    OR,
    XOR,
    XNOR;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
