/*
 * Sixteen trigger kinds, from Edge through the protocol types to S1 and S2.
 */
package com.brinodex.instr.scope.trigger

enum class ScopeTriggerType {
    Edge,
    Video,
    Pulse,
    Slope,
    Runt,
    Windows,
    Timeout,
    NthEdge,
    Logic,
    Rs232,
    I2c,
    Spi,
    Can,
    Lin,
    S1,
    S2;
}
