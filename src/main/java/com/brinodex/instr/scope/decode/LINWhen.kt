/*
 * Three LIN decode conditions: sync, frame ID, or ID with data.
 */
package com.brinodex.instr.scope.decode

enum class LINWhen {
    Sync,
    FrameID,
    IDAndData
}
