package com.brinodex.instr.scope

/**
 * Identifier kind of a decoded CAN frame; Invalid marks a frame that could not be decoded.
 */
enum class CanDataType {
    Invalid, Standard, Extend
}
