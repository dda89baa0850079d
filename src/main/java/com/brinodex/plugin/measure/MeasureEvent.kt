package com.brinodex.plugin.measure

import com.brinodex.measure.result.ReadableChannelContext

/**
 * Refresh carries no data. It tells the UI to re-read items and the switch state.
 */
sealed class MeasureEvent {
    /**
     * @param type       测量来源
     * @param results    测量结果
     * @param readableContext 可读的通道上下文
     */
    class ResultsEvent(
        val type: MeasureSourceType,
        val results: MeasureResults? = null,
        val readableContext: ReadableChannelContext? = null
    ) : MeasureEvent()

    object Refresh : MeasureEvent()
}
