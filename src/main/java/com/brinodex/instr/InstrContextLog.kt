/*
 * Log targets for instrument context areas; all ten entries share one tag, and each resolves its
 * enable flag lazily through checkEnable on first access.
 */
package com.brinodex.instr

import logging.LogTarget

enum class InstrContextLog : LogTarget {
    Gen,
    Scope,
    Power,
    Utils,
    Trg,
    HwFreq,
    Test,
    Dmm,
    StopStatus,
    Depth,
    ;

    override val enable: Boolean by lazy {
        checkEnable()
    }
    override val tag: String = "InstrContextLog"
}
