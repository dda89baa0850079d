/*
 * Receives wave data as ShortBuffers keyed by channel index, with start and per-channel readiness
 * notices.
 */
package com.brinodex.instr.scope

import java.nio.ShortBuffer

interface WaveDataListener {
    fun onStart()
    fun onWaveData(data: Map<Int, ShortBuffer>)
    val channelIndices: List<Int>
    fun onChannelReady(index: Int)
}
