package com.brinodex.instr.scope

/**
 * Number of frames averaged in Average acquisition.
 */
enum class AcquisitionAverageTimes(val value: Int) {
    T2(2), T4(4), T8(8), T16(16), T32(32), T64(64), T128(128)
}
