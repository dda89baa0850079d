package com.brinodex.instr.scope

/**
 * Kind of a decoded CAN frame, which decides the fields drawn for it.
 */
enum class CanDataFormat {
    Data, Remote, Err, OverLoad
}
