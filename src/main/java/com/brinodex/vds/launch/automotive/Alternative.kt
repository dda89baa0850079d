/*
 * Serializable record of one alternative setup: guide text, image path and configuration objects,
 * each defaulting to a fresh default instance.
 */
package com.brinodex.vds.launch.automotive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Alternative(
    @SerialName("alt_id")
    var id: String,
    val guideText: String = "",
    val imagePath: String = "",
    val commonConfig: CommonConfig = CommonConfig(),
    val channelConfigs : List<ChannelConfig> = listOf(ChannelConfig()),
    val torviTiaConfig: TorviTiaConfig = TorviTiaConfig(),
    val cursorConfig: CursorConfig = CursorConfig(),
    val triggerConfig: TriggerConfig = TriggerConfig()
)
