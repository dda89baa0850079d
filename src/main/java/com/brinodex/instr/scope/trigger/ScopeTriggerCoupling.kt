/*
 * Trigger coupling choices DC, AC or HF, with no attached data.
 */
package com.brinodex.instr.scope.trigger

enum class ScopeTriggerCoupling {
    DC,
    AC,
    HF
}
