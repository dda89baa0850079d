/*
 * Four RS-232 trigger conditions, numbered by ordinal from Start 0 to Data 3.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class Rs232Condition: NumberedDescription {
    Start,
    Error,
    ChkError,
    Data;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
