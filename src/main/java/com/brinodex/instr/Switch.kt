/*
 * Two-state setting with the values On and Off.
 */
package com.brinodex.instr

enum class Switch {
    On,
    Off
}
