/*
 * Log targets for CAN and Level triggers, sharing one tag with lazily computed enable flags.
 */
package com.brinodex.instr

import logging.LogTarget

enum class InstrScopeTrigger : LogTarget {
    CAN,
    Level,
    ;

    override val enable: Boolean by lazy {
        checkEnable()
    }
    override val tag: String = "InstrScopeTrigger"
}
