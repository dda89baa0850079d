/*
 * Nine CAN decode conditions, from frame start through error and overload cases.
 */
package com.brinodex.instr.scope.decode

enum class CANWhen {
    FStart,
    RemoteID,
    DataID,
    RAndDID,
    IDAndData,
    WrongF,
    AllErr,
    ACKErr,
    OverLoad
}
