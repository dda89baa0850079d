/*
 * Stop-bit count, with value holding 1 or 2.
 */
package com.brinodex.instr.scope.trigger

enum class Rs232StopBit(val value: Int) {
    One(1),
    Two(2)
}
