/*
 * Parity setting for RS-232 triggering: None, Odd or Even.
 */
package com.brinodex.instr.scope.trigger

enum class Rs232ErrorParity {
    None,
    Odd,
    Even
}
