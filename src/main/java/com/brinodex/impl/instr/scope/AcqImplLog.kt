package com.brinodex.impl.instr.scope

import logging.LogTarget

/**
 * Log target for two entries sharing one tag, each caching checkEnable on first read.
 */
enum class AcqImplLog : LogTarget {
    AcqImplLog,
    Navigation;

    override val tag: String = "AcqImplLog"
    override val enable: Boolean by lazy { checkEnable() }
}
