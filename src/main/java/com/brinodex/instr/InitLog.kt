/*
 * Log targets for initialization stages, all under the tag InitLog, where each stage can log its
 * start and later the elapsed milliseconds.
 */
package com.brinodex.instr

import com.brinodex.util.StopWatch
import logging.LogTarget

enum class InitLog : LogTarget {
    ViewCreate,
    VMInit,
    Initialize,
    VerifyCompatibility,
    HalInit,
    FirmInfo,
    TxtInit,
    ModelInit,
    Acquisition,
    ;

    override val enable: Boolean by lazy {
        checkEnable()
    }
    override val tag: String = "InitLog"

    /**
     * Each enum constant holds its own stopwatch, so every caller timing the same stage shares it.
     */
    var tm = StopWatch()

    fun start() {
        tm.start()
        logi("start")
    }

    /**
     * Meaningful only after start; logs the stopAndElapsed result followed by mS.
     */
    fun cost() {
        logi("${tm.stopAndElapsed()} mS")
    }
}
