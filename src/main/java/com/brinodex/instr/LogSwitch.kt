package com.brinodex.instr

/**
 * Starts false; top-level var, so any code can change it.
 */
var enabled = false
