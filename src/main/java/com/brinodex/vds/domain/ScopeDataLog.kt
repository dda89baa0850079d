/*
 * Names the log channels for waveform work, all sharing one tag.
 */
package com.brinodex.vds.domain

import logging.LogTarget

/**
 * 波形相关
 */
enum class ScopeDataLog : LogTarget {
    Pkg,
    Status,

    Wf,
    FFT,

    Cmd,
    AcquisitionState,
    Deep,
    Zoom,
    Transform,
    PkgChannel,
    PkgBus;

    override val tag: String = "ScopeDataLog"
    /**
     * checkEnable runs once per constant, on first read, and the result is kept.
     */
    override val enable: Boolean by lazy { checkEnable() }
}
