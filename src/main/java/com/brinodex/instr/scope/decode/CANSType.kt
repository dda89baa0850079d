/*
 * Six constants for a CAN decode setting, declared in this order, with no attached data.
 */
package com.brinodex.instr.scope.decode

enum class CANSType {
    CAN_H,
    CAN_L,
    H_L,
    L_H,
    RX,
    TX
}
