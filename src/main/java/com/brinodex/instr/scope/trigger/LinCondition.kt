/*
 * Four LIN trigger conditions; the number is the ordinal, so Break is 0 and DataError 3.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class LinCondition: NumberedDescription {
    Break,
    ID,
    IDData,
    DataError;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
