/*
 * Positive or negative polarity; str gives the sign symbol, while the description returns the
 * constant name.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class Polarity(val str:String): NumberedDescription {
    Positive("+"),
    Negative("-");

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
