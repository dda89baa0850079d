/*
 * Frame sink that can also take raw bytes; writeBytes does nothing unless overridden.
 */
package com.brinodex.instr.scope

import java.nio.ByteBuffer

interface WaveByteSink : ScopeFrameSink {
    fun writeBytes(bb: ByteBuffer, dataSize: Int) {}
}
