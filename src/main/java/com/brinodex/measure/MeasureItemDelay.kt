/*
 * Serializable measure item holding two delay channel configurations, an inter-channel type, a key
 * and a value type.
 */
package com.brinodex.measure

import kotlinx.serialization.Serializable

@Serializable
data class MeasureItemDelay(
    val channels: Pair<DelayChannelConfig, DelayChannelConfig>,
    val interChannelType: InterChannelType,
    val key: String = "",
    val valueType: DelayValueType = DelayValueType.Time
) : MeasureItem()
