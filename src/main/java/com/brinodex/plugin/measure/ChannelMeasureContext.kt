package com.brinodex.plugin.measure

import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.result.ReadableChannelContext

// 将测量准备(ChannelMeasureInfo)和测量结果展示(ReadableChannelContext)组装在一起
data class ChannelMeasureContext(
    val channelMeasureInfo: ChannelMeasureInfo,
    val readableContext: ReadableChannelContext
)
