/*
 * Serializable wave buffer source that stores its enable flag and capacity, while the buffer
 * consumer is left out of serialization and is null after decoding.
 */
package com.brinodex.serialization

import app.either.BooleanConsumer
import com.brinodex.instr.scope.WaveBufferSource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.nio.ShortBuffer

@Serializable
class ScopeStorage : WaveBufferSource {
    @SerialName("fftSwitch")
    override var isEnabled: Boolean = false

    @Transient
    override var buffer: BooleanConsumer<ShortBuffer>? = null

    @SerialName("fftChannel")
    override var capacity: Int = 0
}
