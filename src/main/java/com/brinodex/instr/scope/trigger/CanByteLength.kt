package com.brinodex.instr.scope.trigger

/**
 * Data length of a CAN frame in bytes.
 */
enum class CanByteLength {
    One, Two, Three, Four, Five, Six, Seven, Eight
}
