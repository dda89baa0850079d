/*
 * CAN data type values Invalid, Standard and Extend, with ordinals 0 to 2.
 */
package com.brinodex.instr.scope

enum class CanDataType {
    Invalid, Standard, Extend
}
