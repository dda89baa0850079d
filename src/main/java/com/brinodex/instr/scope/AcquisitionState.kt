package com.brinodex.instr.scope

/**
 * Acquisition status as the device reports it (runtime status 0..5).
 */
enum class AcquisitionState {
    Auto,
    Trig,
    Stop,
    Ready,
    Scan,
    Error
}
