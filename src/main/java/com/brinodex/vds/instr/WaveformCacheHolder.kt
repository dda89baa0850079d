/*
 * Exposes the scope's frame waveform storage as a CacheStore once the measurement callback
 * supplies it.
 */
package com.brinodex.vds.instr

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.Storage
import com.brinodex.plugin.CacheStore

class WaveformCacheHolder (scope: ScopeDevice) : CacheStore {
    lateinit var cacheFrameWaveform: Storage

    init {
        scope.openMeasurement {
            cacheFrameWaveform = it.frameWaveform
        }
    }


    /**
     * Stays false until openMeasurement's callback runs; reading store before then throws
     * UninitializedPropertyAccessException.
     */
    override val isAvailable get() = this::cacheFrameWaveform.isInitialized
    override val store get() = cacheFrameWaveform
}
