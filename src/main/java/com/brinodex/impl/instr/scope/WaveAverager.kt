/*
 * Keeps a running average of successive wave buffers; each update blends new samples into the
 * stored buffer with weights 1 and averageCount − 1. A size change reallocates a zeroed buffer.
 * reset zeros the buffer and makes the next resetCount updates skip blending, where resetCount is
 * 0 to 5 and any other value becomes 0.
 */
package com.brinodex.impl.instr.scope

import app.buffer.PooledShortArray
import app.buffer.getShortAt
import com.brinodex.instr.InstrScopeLog

internal class WaveAverager {
    private var resetCount = 0
    private var buffer = ShortArray(0)
    var averageCount = 1

    fun reset(resetValue: Int) {
        resetCount = if (resetValue in 0..5) resetValue else 0
        for (i in buffer.indices) {
            buffer[i] = 0
        }
        InstrScopeLog.Avg.logd("bufShort reset")
    }

    /**获取均值结果*/
    fun updateBuffer(buf: PooledShortArray): ShortArray {
        val legacy = (averageCount - 1).toFloat()
        if (buffer.size != buf.size()) {
            InstrScopeLog.Avg.logd("bufShort create times $averageCount")
            // On this call the zeroed buffer is returned, and the new data is not blended in.
            buffer = ShortArray(buf.size())
        } else {
            val r = resetCount
            if (r > 0) {
                InstrScopeLog.Avg.logd("bufShort resetFlag $r")
                resetCount--
            } else {
                var i = 0
                for (b in buffer) {
                    // Example: averageCount 4, stored 100 and new 200 give (200 + 100 × 3) / 4 =
                    // 125.
                    buffer[i] = ((buf.getShortAt(i) + b * legacy) / averageCount).toInt().toShort()
                    i++
                }
            }
        }

        return buffer
    }
}
