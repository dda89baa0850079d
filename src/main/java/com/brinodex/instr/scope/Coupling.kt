/*
 * Coupling values DC, AC and Ground, with ordinals 0 to 2.
 */
package com.brinodex.instr.scope

enum class Coupling {
    DC,
    AC,
    Ground
}
