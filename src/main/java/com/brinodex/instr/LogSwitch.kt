/*
 * Holds one mutable flag for the whole process, false until a caller sets it.
 */
package com.brinodex.instr

object LogSwitch {
var enabled = false
}
