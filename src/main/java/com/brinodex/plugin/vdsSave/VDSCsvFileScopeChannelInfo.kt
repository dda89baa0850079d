package com.brinodex.plugin.vdsSave

/**
 * file analysis data
 */
data class VdsCsvFileScopeChannelInfo(
    val triggerTime: Double,
    val source: Int,
    val verScale: Double,
    val verUnit: String,
    val verOffset: Int,
    val horScale: Double,
    val horUnit: String,
    val probe: Int,
)
