/*
 * Two probe kinds, Common and Custom, carrying no extra data.
 */
package com.brinodex.instr.scope

enum class ProbeType {
    Common,
    Custom
}
