/*
 * Holds the duty delay source index and second channel, read at construction from the model's
 * existing duty delay measure. The view model observes liveData to build a new duty delay item.
 */
package com.brinodex.vds.launch.measure.vm

import androidx.lifecycle.MutableLiveData
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.vds.launch.measure.model.MeasureModel

class DutyDelayState(private val model: MeasureModel) {
    var sourceIndex = 0
    var dutyValue = 0

    val liveData = MutableLiveData<PhaseChannels>()

    private fun fetchMeasureItem(): MeasureItem? = model.getDelayMeasure(sourceIndex, DelayValueType.Duty)

    init {
        // sourceIndex is still 0 here, so this always reads the duty delay for source 0.
        val item = fetchMeasureItem()
        // Only a delay item carries a channel pair; for anything else, or no item, dutyValue stays
        // 0.
        if (item !is MeasureItemChannel && item is MeasureItemDelay) {
            dutyValue = (fetchMeasureItem() as MeasureItemDelay).channels.second.channel
        }
    }
}
