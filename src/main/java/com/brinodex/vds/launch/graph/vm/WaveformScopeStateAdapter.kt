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
     * Each of these is a getter, so every call reads the current state from viewModel rather than
     * a value captured at construction.
     */
    private val scaleState: TimebaseState get() = viewModel.scaleState
    private val mathState: DisplayToggleState get() = viewModel.mathState
    private val refItems get() = viewModel.refItems
    private val channelItems: List<ChannelState> get() = viewModel.channelItems
    private val triggerState: TriggerLevelViewModel get() = viewModel.triggerState

    override fun getTriggerConfig() = RuntimeConfig.waveformDefaults

    override fun getTriggerTimestamp(): Long {
        return scaleState.timebaseOffset.get()
    }

    /**
     * Channels index channelItems by their ordinal, so channel ordinals must start at 0 in
     * channelItems order. References index refItems by offset from Ref1. Any other type reads
     * mathState. An index out of range throws.
     */
    override fun getTriggerLevel(type: ChannelType): Int{
        return if(type.isChannel())
            channelItems[type.ordinal].channelRange.get()
        else if(type.isReference()){
            refItems[type.ordinal - ChannelType.Ref1.ordinal].intensity.get()
        }else {
            mathState.flagLevel.get()
        }
    }

    override fun getTriggerLevelMode(): TriggerLevelMode {
        // A null mode falls back to Trigger.
        return triggerState.triggerLevelMode.get() ?: TriggerLevelMode.Trigger
    }

    override fun isTriggerEnabled(): Boolean {
        return scaleState.timebaseVisible.get()
    }

    override fun getTriggerHoldoff():Long{
        return scaleState.timebaseDelay.get()
    }

    override fun getTriggerSlope():Int{
        return triggerState.triggerLevelValue.get()
    }

    override fun getTriggerCoupling():Int{
        return scaleState.timebaseRange.get().toInt()
    }

    override fun getTriggerDelay():Int{
        return scaleState.timebaseMode.get()
    }

    override fun getTriggerLabel():String{
        // A null text becomes an empty string.
        return triggerState.triggerLevelText.get() ?: ""
    }

    override fun isTriggerArmed(): Boolean {
        return mathState.gridEnabled.get()
    }

    override fun isTriggerFilterOn():Boolean{
        return triggerState.triggerLevelVisible.get()
    }

    override fun getTriggerHysteresis():Int{
        return triggerState.triggerLevelPercent.get()
    }

    /**
     * Uses the same channel, reference and math dispatch as getTriggerLevel.
     */
    override fun isTriggerOnChannel(type: ChannelType): Boolean{
        return if(type.isChannel())
            channelItems[type.ordinal].channelHighlighted.get()
        else if(type.isReference()){
            refItems[type.ordinal - ChannelType.Ref1.ordinal].highlighted.get()
        }else {
            mathState.labelEnabled.get()
        }
    }

    /**
     * Locks on this adapter instance, so it is serialized only against other synchronized calls on
     * the same adapter.
     */
    @Synchronized
    override fun getTriggerChannels(): List<ChannelType> {
        return RuntimeConfig.channelOrder
    }

    override fun isTriggerInverted(): Boolean{
        return triggerState.triggerLevelEnabled.get()
    }

    override fun getTriggerPosition():Int{
        return triggerState.triggerLevelOffset.get()
    }

    override fun getTriggerEdgeCount(): Int{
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
