/*
 * Trigger modes Auto and Normal, numbered by ordinal as 0 and 1.
 */
package com.brinodex.instr.scope.trigger

import scope.trigger.NumberedDescription

enum class ScopeTriggerModifier: NumberedDescription {

    Auto,
    Normal;

    override fun getDescription(): String {
        return name
    }

    override fun getNumber(): Int {
        return ordinal
    }
}
