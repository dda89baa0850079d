/*
 * Names the two bus kinds decoding can use: LIN and CAN.
 */
package com.brinodex.instr.scope.decode

enum class BusType {
    LIN,
    CAN
}
