/*
 * Two scale modes, where switch_ returns the other one, toggling Normal and Navigation.
 */
package com.brinodex.instr.scope

enum class ScaleMode {
    Normal, Navigation
    ;

    fun switch_() = if (this === Normal) {
        Navigation
    } else {
        Normal
    }
}
