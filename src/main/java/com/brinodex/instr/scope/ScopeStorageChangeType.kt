/*
 * Kinds of scope storage change; FFT is the only one declared.
 */
package com.brinodex.instr.scope

enum class ScopeStorageChangeType {
    FFT
}
