/*
 * Holds the edge-trigger state (threshold lists, slope, and CAN, LIN and time-trigger settings)
 * for one selected channel. adjustForChannel acts only when the given channel's probeIndex equals
 * selectedChannel; then it reflects the three threshold indices at that position and inverts slope
 * and time-trigger polarity. A second call with the same channel therefore restores the earlier
 * state. Each threshold list needs an entry at selectedChannel.
 */
package scope.core

import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.SlopeType
import scope.trigger.CanTrigger
import scope.trigger.LinTrigger
import scope.trigger.SlopeSetting
import scope.trigger.TimeTrigger
import scope.trigger.TriggerLevel

interface EdgeTriggerSettings {
    // 触发阈值
    val thresholds: List<TriggerLevel>
    val slopeSettings: SlopeSetting
    val canTrigger: CanTrigger
    val linTrigger: LinTrigger
    val timeTrigger: TimeTrigger
    val selectedChannel: Int
    val lowerThresholds: List<TriggerLevel>
    val upperThresholds: List<TriggerLevel>
    /**
     * Any slope other than Raise maps to Raise.
     */
    fun mirrorSlope(type: SlopeType): SlopeType {
        return if (type == SlopeType.Raise) SlopeType.Fall else SlopeType.Raise
    }

    fun adjustForChannel(channel: ChannelControl) {
        if (selectedChannel == channel.probeIndex) {
            // 仅在当前的通道下才进行操作
            thresholds[selectedChannel].index = -(thresholds[selectedChannel].index - channel.channelIndex * 2)

            lowerThresholds[selectedChannel].index =
                -(lowerThresholds[selectedChannel].index - channel.channelIndex * 2)
            upperThresholds[selectedChannel].index =
                -(upperThresholds[selectedChannel].index - channel.channelIndex * 2)

            slopeSettings.slope = mirrorSlope(slopeSettings.slope)
            timeTrigger.polarity = if (timeTrigger.polarity == Polarity.Positive) Polarity.Negative else Polarity.Positive
        }
    }
}
