/*
 * Eight CAN trigger conditions; getNumber returns the ordinal and getDescription the constant
 * name, so reordering or renaming changes both.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class Cancondition: NumberedDescription {
    Start,
    Type,
    ID,
    Data,
    IDData,
    End,
    Lost,
    Error;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
