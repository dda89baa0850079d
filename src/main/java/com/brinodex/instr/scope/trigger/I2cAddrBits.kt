/*
 * I2C address widths, with value giving the bit count 7, 8 or 10.
 */
package com.brinodex.instr.scope.trigger

enum class I2cAddrBits(val value: Int) {
    Seven(7),
    Eight(8),
    Ten(10)
}
