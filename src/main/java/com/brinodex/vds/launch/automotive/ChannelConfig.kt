/*
 * Serializable per-channel settings; every property has a default, so kotlinx.serialization
 * decodes input that omits any field.
 */
package com.brinodex.vds.launch.automotive

import kotlinx.serialization.Serializable

@Serializable
data class ChannelConfig(
    val number: Int = 0,
    val offset: Int = 0,
    val couple: Couple = Couple.DC,
    val probeType: ProbeType = ProbeType.Vol,
    val probeRate: Int = 1,
    val invert: Boolean = false,
    val bandWidth: Int = 0,
    val voltScale: Int = 0,
)
