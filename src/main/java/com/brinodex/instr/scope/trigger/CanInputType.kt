/*
 * CAN trigger inputs; the number reported is the ordinal, so entry order matters.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class CanInputType : NumberedDescription{
    CAN_H,
    CAN_L,
    TX,
    RX;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
