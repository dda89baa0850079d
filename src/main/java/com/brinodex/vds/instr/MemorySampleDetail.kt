/*
 * Carries the memory depth and sample rate as display strings.
 */
package com.brinodex.vds.instr

data class MemorySampleDetail(
    val memory: String,
    val sampleRate: String,
)
