/*
 * Seven I2C trigger conditions; the number is the ordinal, so Addr is 4.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class I2cCondition : NumberedDescription {
    Start,
    Restart,
    Stop,
    AckLost,
    Addr,
    Data,
    AddrData;

    override fun getDescription(): String = name
    override fun getNumber(): Int = ordinal
}
