/*
 * Holds one decoded LIN frame as a scope marker: sync, PID and checksum as text, flags for wake-up
 * and enhanced checksum, payload bytes, and scale, offset, shift, base and slave-timeout numbers.
 */
package com.brinodex.vds.domain

import com.brinodex.instr.scope.LinDataType
import com.brinodex.instr.scope.ScopeMarker

class LinFrame2(
    var frameType: LinDataType = LinDataType.Invalid,
    var sync: String = "",
    var pid: String = "",
    var wakeUp: Boolean = false,
    var frameLength: Int = 0,
    data: List<String> = emptyList(),
    var enhancedChecksum: Boolean = false,
    var checksum: String = "",
    var scale: Float = 0f,
    var offset: Float = 0f,
    var shift: Float = 0f,
    var base: Float = 0f,
    dataOffset: List<Float> = emptyList(),
    var slaveTimeout: Float = 0f,
) : ScopeMarker {

    var data: List<String> = data

    /**
     * Filled from the dataOffset parameter, so the constructor name and the property name differ.
     */
    var dataOffsets: List<Float> = dataOffset
}
