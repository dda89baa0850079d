/*
 * Mutable source settings: an optional ShortBuffer consumer, an enabled flag and a capacity.
 */
package com.brinodex.instr.scope

import app.either.BooleanConsumer
import java.nio.ShortBuffer

interface WaveBufferSource {
    var buffer: BooleanConsumer<ShortBuffer>?

    var isEnabled: Boolean

    var capacity: Int
}
