/*
 * Holds a buffer consumer, an enabled flag and a capacity for the FFT store, and posts a
 * ScopeStorageChangeEvent of type FFT whenever the flag or the capacity is assigned, even to the
 * same value.
 */
package com.brinodex.impl.instr.scope

import app.either.BooleanConsumer
import com.brinodex.instr.scope.ScopeStorageChangeEvent
import com.brinodex.instr.scope.ScopeStorageChangeType
import com.brinodex.instr.scope.WaveBufferSource
import app.scope.ScopeEvents
import java.nio.ShortBuffer

class FftStorage(scope: ScopeInstrument) : WaveBufferSource {

    /**
     * Assigning the buffer posts no event.
     */
    override var buffer: BooleanConsumer<ShortBuffer>? = null

    override var isEnabled: Boolean = false
        set(value) {
            field = value
            ScopeEvents.post(ScopeStorageChangeEvent(this, ScopeStorageChangeType.FFT))
        }

    override var capacity: Int = 0
        set(value) {
            field = value
            ScopeEvents.post(ScopeStorageChangeEvent(this, ScopeStorageChangeType.FFT))
        }
}
