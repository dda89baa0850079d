/*
 * Copies HorizontalControl values into observables and serves them through the datacenter
 * ChannelState interface, imported here as TorviTiaState to keep it apart from this package's own
 * ChannelState class.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

import app.chart.ChartDefine
import app.scope.control.HorizontalControl
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState as TorviTiaState

/**
 * Observables start at their platform defaults, false and 0, until updateTorviTiaModel runs.
 */
class TorviTiaViewModel : TorviTiaState {
    val phaseEnabled: ObservableBoolean = ObservableBoolean()
    val phaseValue: ObservableInt = ObservableInt()
    val phaseAngle: ObservableInt = ObservableInt()
    val phaseInverted: ObservableBoolean = ObservableBoolean()
    /**
     * Holds the control's offsetValue; scaleRange holds its scaleValue.
     */
    val scaleValue: ObservableInt = ObservableInt()
    val scaleRange: ObservableInt = ObservableInt()

    // Implement DataCenter interface properties
    override val channelProbe: Int
        get() = scaleValue.get()

    /**
     * Chart defaults come straight from RuntimeConfig and need no update call.
     */
    override val channelConfig: ChartDefine
        get() = com.brinodex.vds.launch.model.RuntimeConfig.waveformDefaults

    override val isChannelEnabled: Boolean
        get() = phaseEnabled.get()

    override val channelCoupling: Int
        get() = phaseAngle.get()

    override val isChannelInverted: Boolean
        get() = phaseInverted.get()

    override val channelPosition: Int
        get() = scaleRange.get()

    override val channelScale: Int
        get() = phaseValue.get()

    /**
     * Source-to-getter mapping: isRunning feeds isChannelEnabled, endValue channelScale,
     * startValue channelCoupling, isEnabled isChannelInverted, offsetValue channelProbe, and the
     * control's scaleValue channelPosition.
     */
    fun updateTorviTiaModel(torviTiaModel: HorizontalControl) {
        phaseEnabled.set(torviTiaModel.isRunning)
        phaseValue.set(torviTiaModel.endValue)
        phaseAngle.set(torviTiaModel.startValue)
        phaseInverted.set(torviTiaModel.isEnabled)
        scaleValue.set(torviTiaModel.offsetValue)
        scaleRange.set(torviTiaModel.scaleValue)
    }
}
