/*
 * Serializable settings shared across channels: the selected channels, time scale, offset, depth,
 * and the channel and delay measure items. Every property has a default, so a decoded input may
 * omit any of them.
 */
package com.brinodex.vds.launch.automotive

import com.brinodex.measure.DelayChannelConfig
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.InterChannelType
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import kotlinx.serialization.Serializable

/**
 * Only an absent measureItemDelayList gets the default: one Associate delay item keyed "RPHAse"
 * with Duty values, comparing the first positive edge of channel 1 with that of channel 0. An
 * explicit empty list stays empty.
 */
@Serializable
data class CommonConfig(
    val channelSelection: List<Int> = emptyList(),
    val timeScale: Int = 10,
    val offset: Long = 0,
    val depth: Int = 0,
    val measureItemChannelList: List<MeasureItemChannel> = emptyList(),
    val measureItemDelayList: List<MeasureItemDelay> = listOf(
        MeasureItemDelay(
            channels = DelayChannelConfig(
                channel = 1, order = Order.First, edge = Polarity.Positive
            ) to DelayChannelConfig(
                channel = 0, order = Order.First, edge = Polarity.Positive
            ),
            interChannelType = InterChannelType.Associate,
            key = "RPHAse",
            valueType = DelayValueType.Duty,
        )
    ),
)
