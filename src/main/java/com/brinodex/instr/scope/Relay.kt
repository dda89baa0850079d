/*
 * Three relay settings, x1, x10 and x100, carrying no extra data.
 */
package com.brinodex.instr.scope

enum class Relay {
    x1, x10, x100
}
