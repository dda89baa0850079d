/*
 * Pairs a callback type with an integer value that defaults to zero.
 */
package com.brinodex.plugin.math

data class MathCallbackEvent(val type: MathCallbackType, val value: Int = 0)
