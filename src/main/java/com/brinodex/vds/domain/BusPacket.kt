/*
 * Holds one bus decode result: the bus type (LIN by default), a bit offset and length, and its
 * decoded frame markers.
 */
package com.brinodex.vds.domain

import com.brinodex.instr.scope.BusConfig
import com.brinodex.instr.scope.ScopeMarker
import com.brinodex.instr.scope.decode.BusType

class BusPacket(
    var type: BusType = BusType.LIN,
    var bitOffset: Int = 0,
    var bitLength: Int = 0,
    var frames: List<ScopeMarker> = emptyList(),
) : BusConfig
