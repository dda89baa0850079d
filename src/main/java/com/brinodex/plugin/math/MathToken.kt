/*
 * Common shape of expression tokens: display text and an integer priority.
 */
package com.brinodex.plugin.math

interface MathToken {
    val info: String
    val priority: Int
}
