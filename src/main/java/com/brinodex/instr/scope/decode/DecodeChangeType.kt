/*
 * Tags which decode setting changed: general entries first, then CAN ones, then LIN ones, then
 * level, all and offset.
 */
package com.brinodex.instr.scope.decode

enum class DecodeChangeType {
    Switch,
    Number,
    BusType,

    CANSType,
    CANWhen,
    CANID,
    CANDLC,
    CANData,
    CANSource,
    CANBaud,

    LINSType,
    LINWhen,
    LINID,
    LINDLC,
    LINData,
    LINSource,
    LINBaud,

    Level,
    All,
    Offset
}
