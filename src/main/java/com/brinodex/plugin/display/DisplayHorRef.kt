/*
 * Two horizontal reference choices, declared as `Center` followed by `TrigPos`.
 */
package com.brinodex.plugin.display

enum class DisplayHorRef {
    Center, TrigPos
}
