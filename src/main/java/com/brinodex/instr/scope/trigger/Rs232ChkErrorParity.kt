/*
 * Two parity choices, Odd or Even, with no None option.
 */
package com.brinodex.instr.scope.trigger

enum class Rs232ChkErrorParity {
    Odd,
    Even
}
