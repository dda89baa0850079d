/*
 * Turns any pending keypad text into a NumericToken without checking that it is numeric.
 */
package com.brinodex.plugin.math

object TokenFactory {
    fun create(value: String): PrioritizedToken {
        return NumericToken(value)
    }
}
