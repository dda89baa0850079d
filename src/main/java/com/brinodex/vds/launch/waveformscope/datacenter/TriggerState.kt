/*
 * Read-only view of trigger settings. Most are properties, but the level, on-channel and
 * active-channel checks are functions taking a ChannelType, so they answer per channel;
 * triggerChannels lists the channels as a whole.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode
import app.chart.ChartDefine

interface TriggerState {
    fun getTriggerLevel(channel: ChannelType): Int
    val triggerLevelMode: TriggerLevelMode
    val isTriggerEnabled: Boolean
    /**
     * Holdoff and triggerTimestamp are Long, while the other numeric settings are Int.
     */
    val triggerHoldoff: Long
    val triggerSlope: Int
    val triggerCoupling: Int
    val triggerDelay: Int
    val triggerLabel: String
    val isTriggerArmed: Boolean
    val isTriggerFilterOn: Boolean
    val triggerHysteresis: Int
    fun isTriggerOnChannel(channel: ChannelType): Boolean
    val triggerChannels: List<ChannelType>
    val isTriggerInverted: Boolean
    val triggerTimestamp: Long
    val triggerPosition: Int
    val triggerEdgeCount: Int
    fun isTriggerChannelActive(channel: ChannelType): Boolean
    val triggerConfig: ChartDefine
}
