/*
 * Holds a 100-dash divider line appended to keypad log entries.
 */
package com.brinodex.plugin.math

object Separators {
    val divider = "-".repeat(100)
}
