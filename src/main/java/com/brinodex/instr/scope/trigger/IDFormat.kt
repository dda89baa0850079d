/*
 * Identifier format choice, Standard or Extend, with no attached data.
 */
package com.brinodex.instr.scope.trigger

enum class IDFormat {
    Standard,
    Extend
}
