/*
 * One frame of input: sample arrays keyed by channel id, plus their shared scale.
 */
package com.brinodex.plugin.math

data class SourceDataMap(val data: Map<Int, FloatArray>, val context: ChannelScale)
