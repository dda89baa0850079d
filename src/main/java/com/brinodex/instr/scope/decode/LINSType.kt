/*
 * Two-level LIN decode option, High or Low, with no attached data.
 */
package com.brinodex.instr.scope.decode

enum class LINSType {
    High,
    Low
}
