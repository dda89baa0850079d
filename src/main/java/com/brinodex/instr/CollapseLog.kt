/*
 * Declares a single-entry log target with the tag CollapseLog, whose enable flag is resolved
 * lazily.
 */
package com.brinodex.instr

import logging.LogTarget

enum class CollapseLog : LogTarget {
    error,
    ;

    override val enable: Boolean by lazy {
        checkEnable()
    }
    override val tag: String = "CollapseLog"
}
