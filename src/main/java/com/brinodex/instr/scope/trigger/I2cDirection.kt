/*
 * I2C transfer direction for triggering: Read or Write.
 */
package com.brinodex.instr.scope.trigger

enum class I2cDirection {
    Read,
    Write
}
