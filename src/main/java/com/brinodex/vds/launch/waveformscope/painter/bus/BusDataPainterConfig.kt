/*
 * Holds the display flag, vertical offset, packet and bus type for two bus channels, s1 and s2,
 * which by default are hidden LIN channels at offset 250.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.domain.BusPacket

data class BusDataPainterConfig(
    val s1Display: Boolean = false,
    val s1Offset: Int = 250,
    val s1Data: BusPacket = BusPacket(),
    val s1Type: BusType = BusType.LIN,

    val s2Display: Boolean = false,
    val s2Offset: Int = 250,
    val s2Data: BusPacket = BusPacket(),
    val s2Type: BusType = BusType.LIN,
)
