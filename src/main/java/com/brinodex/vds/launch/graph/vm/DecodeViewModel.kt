/*
 * Mirrors decode settings into observables and exposes them as BusState with two bus slots: the
 * first reads decodeConfig and decodeBusTypeChoice, the second decodeResult and decodeBusType.
 * updateFromDecode fills only the enable, overlay and row fields from a DecodeSetup's sub and main
 * channels, so the packet and bus-type fields stay empty unless set directly.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import app.chart.ChartDefine
import app.decode2.DecodeSetup
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.domain.BusPacket
import com.brinodex.vds.launch.waveformscope.datacenter.BusState

class DecodeViewModel : BusState {
    val decodeEnabled: ObservableBoolean = ObservableBoolean(false)
    /**
     * The default rows 300 and 315 are what busPosition and busOffset report before
     * updateFromDecode overwrites them with the channel polarities.
     */
    val decodeRowTop: ObservableInt = ObservableInt(300)
    val decodeRowBottom: ObservableInt = ObservableInt(315)
    val decodeOverlayEnabled: ObservableBoolean = ObservableBoolean(false)
    val decodeResult: ObservableField<BusPacket> = ObservableField()
    val decodeConfig: ObservableField<BusPacket> = ObservableField()
    val decodeBusType: ObservableField<BusType> =
        ObservableField()
    val decodeBusTypeChoice: ObservableField<BusType> =
        ObservableField()

    // Implement DataCenter interface properties
    override val isBusEnabled: Boolean
        get() = decodeEnabled.get()

    override val busConfig: ChartDefine
        get() = com.brinodex.vds.launch.model.RuntimeConfig.waveformDefaults

    override val busPosition: Int
        get() = decodeRowTop.get()

    /**
     * An empty field yields a fresh BusPacket on every read, and the bus types default to LIN, so
     * these getters never return null.
     */
    override val firstBusSource: BusPacket
        get() = decodeConfig.get() ?: BusPacket()

    override val isBusShown: Boolean
        get() = decodeOverlayEnabled.get()

    override val firstBusType: BusType
        get() = decodeBusTypeChoice.get()
            ?: com.brinodex.instr.scope.decode.BusType.LIN

    override val busOffset: Int
        get() = decodeRowBottom.get()

    override val secondBusSource: BusPacket
        get() = decodeResult.get() ?: BusPacket()

    override val secondBusType: BusType
        get() = decodeBusType.get()
            ?: com.brinodex.instr.scope.decode.BusType.LIN

    fun updateFromDecode(decode: DecodeSetup) {
        decodeEnabled.set(decode.subChannel.isEnabled)
        decodeOverlayEnabled.set(decode.mainChannel.isEnabled)
        decodeRowTop.set(decode.mainChannel.polarity)
        decodeRowBottom.set(decode.subChannel.polarity)
    }
}
