/*
 * Data-bit widths 5 to 8; value is the width while getNumber gives the ordinal, so Five is 0.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class Rs232DataBits(val value: Int): NumberedDescription {
    Five(5),
    Six(6),
    Seven(7),
    Eight(8);

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
