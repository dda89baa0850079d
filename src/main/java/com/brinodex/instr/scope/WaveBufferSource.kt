package com.brinodex.instr.scope

import app.either.BooleanConsumer
import java.nio.ShortBuffer

/**
 * Holds a ShortBuffer consumer, an enable flag and a capacity, each with its own setter.
 */
interface WaveBufferSource {
    val buffer: BooleanConsumer<ShortBuffer>
    fun setBuffer(buffer: BooleanConsumer<ShortBuffer>)

    fun setEnabled(enabled: Boolean)
    val isEnabled: Boolean

    val capacity: Int
    fun setCapacity(newCapacity: Int)
}
