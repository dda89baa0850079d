package com.brinodex.instr.scope

sealed class ScopeEvent {
    data class Progress(val progress: Int) : ScopeEvent()
    data class ConfirmMax(val max: Int) : ScopeEvent()
    /**
     * Empty is a plain class, so two separate instances are never equal.
     */
    class Empty : ScopeEvent()

    /** Asks the device flow to read the saved waveform of the sink's channels into it. */
    data class WaveformRead(val target: WaveByteSink) : ScopeEvent()
    data class DeepMemoryRead(val target: ScopeFrameSink) : ScopeEvent()
    data class ParallelRead(val receiver: WaveDataListener) : ScopeEvent()
}
