package com.brinodex.vds.instr

import com.brinodex.instr.scope.AcquisitionBus
import com.brinodex.instr.scope.Storage
import com.brinodex.plugin.CacheStore

class WaveformCacheHolder (scope: AcquisitionBus) : CacheStore {
    lateinit var cacheFrameWaveform: Storage

    init {
        scope.subscribeWaveFormGroup {
            cacheFrameWaveform = this.frameWaveform
        }
    }


    /**
     * False until the first waveform group arrives. Calling getStore before then throws
     * UninitializedPropertyAccessException.
     */
    override fun isAvailable() = this::cacheFrameWaveform.isInitialized
    override fun getStore() = cacheFrameWaveform
}
