/*
 * Memory depth choices, each pairing a sample count with a short label, from 10k up to 10M.
 */
package com.brinodex.instr.scope

enum class DeepLen(val value: Int, val str: String) {
    L10K(10_000, "10k"),
    L100K(100_000, "100k"),
    L1M(1_000_000, "1M"),
    L10M(10_000_000, "10M"),
    ;

    fun loadValues() {
        values()
    }
}
