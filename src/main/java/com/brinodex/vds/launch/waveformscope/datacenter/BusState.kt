/*
 * Read-only view of bus settings, with a separate source and type for a first and a second bus,
 * plus one shared chart config.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.domain.BusPacket
import app.chart.ChartDefine

interface BusState {
    val isBusEnabled: Boolean
    val busPosition: Int
    val firstBusSource: BusPacket
    val isBusShown: Boolean
    val firstBusType: BusType
    val busOffset: Int
    val secondBusSource: BusPacket
    val secondBusType: BusType
    val busConfig: ChartDefine

}
