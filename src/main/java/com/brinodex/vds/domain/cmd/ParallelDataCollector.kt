package com.brinodex.vds.domain.cmd

import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.instr.scope.WaveDataListener
import java.nio.ShortBuffer

// ┌───────────────────────────────────────────────┐
// │       多通道 wave data 收集器                  │
// └───────────────────────────────────────────────┘
class ParallelDataCollector(private val receiver: WaveDataListener) : ScopeFrameSink {

    // ┌───────────────────────────────────────────────┐
    // │  将各 ShortBuffer 存入对应通道号的 list 中     │
    // │  这样可在 reset() 时组装出：(0->i0, 2->i2)    │
    // └───────────────────────────────────────────────┘
    private val channelBuffers = mutableMapOf<Int, MutableList<ShortBuffer>>()
    /**
     * Stays -1 until setRange runs. Until then loadWaveData finds no list and drops its data.
     */
    private var currentChannel = -1

    override fun reset() {
        // ┌───────────────────────────────────────────────┐
        // │  每个下标 i 通知一次：(ch->buffers[ch][i])      │
        // └───────────────────────────────────────────────┘
        val numBlocks = activeIndexes.mapNotNull { channelBuffers[it]?.size }.minOrNull() ?: 0

        // The block count is the smallest buffer count among active channels that hold a list.
        // Active channels without a list are left out of each frame.
        for (i in 0 until numBlocks) {
            val frame = activeIndexes.mapNotNull { ch -> channelBuffers[ch]?.let { ch to it[i] } }.toMap()
            receiver.onWaveData(frame)
        }
        // Called only after every frame has been passed on.
        receiver.onStart()
    }

    override val activeIndexes: List<Int>
        get() = receiver.channelIndices

    /**
     * 开始接收该通道码的数据
     */
    override fun setRange(index: Int, channelCode: Int) {
        receiver.onChannelReady(index)
        // Calling setRange again for the same code throws away the buffers collected for it.
        channelBuffers[channelCode] = mutableListOf()
        currentChannel = channelCode
    }

    override fun loadWaveData(data: ShortBuffer) {
        channelBuffers[currentChannel]?.add(data)
    }

}
