package com.brinodex.vds.domain

import com.brinodex.instr.scope.BusConfig
import com.brinodex.instr.scope.ScopeMarker
import com.brinodex.instr.scope.decode.BusType

/**
 * Plain mutable holder; the defaults give an empty LIN packet with zero offset and length.
 */
class BusPacket(
    private var type: BusType = BusType.LIN,
    private var offset: Int = 0,
    private var length: Int = 0,
    private var data: List<ScopeMarker> = emptyList(),
) : BusConfig {

    fun getType(): BusType = type
    fun getBitOffset(): Int = offset
    fun getBitLength(): Int = length
    fun getFrames(): List<ScopeMarker> = data

    fun setType(type: BusType) {
        this.type = type
    }

    fun setBitOffset(offset: Int) {
        this.offset = offset
    }

    fun setBitLength(length: Int) {
        this.length = length
    }

    /**
     * Stores the given list reference, so later changes to that list show through getFrames.
     */
    fun setFrames(frames: List<ScopeMarker>) {
        this.data = frames
    }
}
