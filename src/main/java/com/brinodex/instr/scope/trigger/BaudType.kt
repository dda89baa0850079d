/*
 * Two baud choices, Common or Custom, with no attached data.
 */
package com.brinodex.instr.scope.trigger

enum class BaudType {
    Common,
    Custom
}
