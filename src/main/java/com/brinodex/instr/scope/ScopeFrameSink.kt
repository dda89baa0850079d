/*
 * Receiver for frame data; setIndex, finish and reset default to doing nothing, and the other
 * members must be implemented.
 */
package com.brinodex.instr.scope

import java.nio.ShortBuffer

interface ScopeFrameSink {


    fun setIndex(i: Int) {}


    val activeIndexes: List<Int>

    fun setRange(start: Int, end: Int)

    fun loadWaveData(buffer: ShortBuffer)
    fun finish() {}

    fun reset() {}
}
