/*
 * Holds the time delay state: the two edge types and the second channel, read at construction from
 * the model's existing time delay for source index 0. typeMap turns an order and polarity pair
 * into an edge type, with FirstRise as the fallback. The view model writes the same fields back
 * when pairsLiveData emits.
 */
package com.brinodex.vds.launch.measure.vm

import androidx.lifecycle.MutableLiveData
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.vds.launch.measure.model.MeasureModel

class TimeDelayState(private val model: MeasureModel) {
    var sourceIndex = 0
    var ch1Type = MeasureDelayChannelType.FirstRise
    var ch2Value = 0
    var ch2Type = MeasureDelayChannelType.FirstRise

    val pairsLiveData = MutableLiveData<DelayData>()

    /**
     * Queried again on each read, so it follows the current sourceIndex; the init block reads it
     * several times.
     */
    val measureItem: MeasureItem?
        get() = model.getDelayMeasure(sourceIndex, DelayValueType.Time)

    /**
     * Covers all four First/Last and Positive/Negative combinations; lookup works by value because
     * DelayConfig is a data class.
     */
    val typeMap = mapOf(
        DelayConfig(Order.First, Polarity.Positive) to MeasureDelayChannelType.FirstRise,
        DelayConfig(Order.First, Polarity.Negative) to MeasureDelayChannelType.FirstFall,
        DelayConfig(Order.Last, Polarity.Positive) to MeasureDelayChannelType.LastRise,
        DelayConfig(Order.Last, Polarity.Negative) to MeasureDelayChannelType.LastFall,
    )

    init {
        val item = measureItem
        // A non-delay item or no item leaves both types at FirstRise and ch2Value at 0.
        if (item !is MeasureItemChannel && item is MeasureItemDelay) {
            ch1Type = typeMap[DelayConfig((measureItem as MeasureItemDelay).channels.first.order, (measureItem as MeasureItemDelay).channels.first.edge)]
                ?: MeasureDelayChannelType.FirstRise
            ch2Value = (measureItem as MeasureItemDelay).channels.second.channel
            ch2Type = typeMap[DelayConfig((measureItem as MeasureItemDelay).channels.second.order, (measureItem as MeasureItemDelay).channels.second.edge)]
                ?: MeasureDelayChannelType.FirstRise
        }
    }
}
