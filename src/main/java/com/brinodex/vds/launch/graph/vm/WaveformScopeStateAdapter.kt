/*
 * Adapts the graph view model to the TriggerState interface by reading each trigger property live
 * from the view model's timebase, math, reference, channel and trigger-level states on every
 * access, with no caching. Per-channel lookups branch three ways on ChannelType: physical channels
 * index channelItems, references index refItems relative to Ref1, and every other type falls to
 * the math state. Several trigger properties read states with unrelated names, and two pairs share
 * one source, so a change to one of those observables moves both properties of the pair.
 */
package com.brinodex.vds.launch.graph.vm

import app.ui.isChannel
import app.ui.isReference
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState

class WaveformScopeStateAdapter(
    private val viewModel:GraphViewModel
) : TriggerState {
    /**
     * These are getters rather than stored fields, so a state object replaced on the view model is
     * picked up on the next read.
     */
    private val scaleState: TimebaseState get() = viewModel.scaleState
    private val mathState: DisplayToggleState get() = viewModel.mathState
    private val refItems get() = viewModel.refItems
    private val channelItems: List<ChannelState> get() = viewModel.channelItems
    private val triggerState: TriggerLevelViewModel get() = viewModel.triggerState

    override val triggerConfig get() = RuntimeConfig.waveformDefaults

    override val triggerTimestamp: Long
        get() {
        return scaleState.timebaseOffset.get()
    }

    override fun getTriggerLevel(type: ChannelType): Int{
        return if(type.isChannel())
            // Uses the raw ordinal as the list index, so channel types must hold the lowest
            // ordinals, in the same order as channelItems.
            channelItems[type.ordinal].channelOffset.get()
        else if(type.isReference()){
            // Shifts the ordinal so Ref1 maps to index 0, and a reference two ordinals past Ref1
            // reads refItems[2].
            refItems[type.ordinal - ChannelType.Ref1.ordinal].intensity.get()
        }else {
            mathState.flagLevel.get()
        }
    }

    override val triggerLevelMode: TriggerLevelMode
        get() {
        // Falls back to Trigger when the mode has not been set.
        return triggerState.triggerLevelMode.get() ?: TriggerLevelMode.Trigger
    }

    override val isTriggerEnabled: Boolean
        get() {
        return scaleState.timebaseVisible.get()
    }

    override val triggerHoldoff: Long
        get() {
        return scaleState.timebaseDelay.get()
    }

    override val triggerSlope: Int
        get() {
        return triggerState.triggerLevelValue.get()
    }

    override val triggerCoupling: Int
        get() {
        return scaleState.timebaseRange.get().toInt()
    }

    override val triggerDelay: Int
        get() {
        return scaleState.timebaseMode.get()
    }

    override val triggerLabel: String
        get() {
        return triggerState.triggerLevelText.get() ?: ""
    }

    override val isTriggerArmed: Boolean
        get() {
        // Reads the same source as the math branch of isTriggerChannelActive.
        return mathState.gridEnabled.get()
    }

    override val isTriggerFilterOn: Boolean
        get() {
        return triggerState.triggerLevelVisible.get()
    }

    override val triggerHysteresis: Int
        get() {
        return triggerState.triggerLevelPercent.get()
    }

    override fun isTriggerOnChannel(type: ChannelType): Boolean{
        return if(type.isChannel())
            channelItems[type.ordinal].channelHighlighted.get()
        else if(type.isReference()){
            refItems[type.ordinal - ChannelType.Ref1.ordinal].highlighted.get()
        }else {
            mathState.labelEnabled.get()
        }
    }

    override val triggerChannels: List<ChannelType>
        /**
         * Locks on this adapter instance while reading the shared channel order from
         * RuntimeConfig.
         */
        @Synchronized get() {
        return RuntimeConfig.channelOrder
    }

    override val isTriggerInverted: Boolean
        get() {
        return triggerState.triggerLevelEnabled.get()
    }

    override val triggerPosition: Int
        get() {
        return triggerState.triggerLevelOffset.get()
    }

    override val triggerEdgeCount: Int
        get() {
        // Reads the same source as the math branch of getTriggerLevel.
        return mathState.flagLevel.get()
    }

    override fun isTriggerChannelActive(type: ChannelType): Boolean {
        return if(type.isChannel())
            channelItems[type.ordinal].channelEnabled.get()
        else if(type.isReference()){
            refItems[type.ordinal - ChannelType.Ref1.ordinal].visible.get()
        }else {
            mathState.gridEnabled.get()
        }
    }
}
