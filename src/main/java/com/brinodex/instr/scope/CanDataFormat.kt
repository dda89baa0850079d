/*
 * CAN frame formats Data, Remote, Err and OverLoad, with ordinals 0 to 3.
 */
package com.brinodex.instr.scope

enum class CanDataFormat {
    Data, Remote, Err, OverLoad
}
