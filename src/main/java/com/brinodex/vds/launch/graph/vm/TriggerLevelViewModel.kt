/*
 * Caches a TriggerLevelModel's enable flag, level mode, source index, holdoff index and text in
 * observables for binding, refreshed through updateFromTriggerLevelModel.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import app.decode.TriggerLevelModel
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode

class TriggerLevelViewModel {
    val triggerLevelEnabled: ObservableBoolean = ObservableBoolean(true)
    /**
     * Empty until the first update, so binders must handle null.
     */
    val triggerLevelMode: ObservableField<TriggerLevelMode> = ObservableField()
    val triggerLevelOffset: ObservableInt = ObservableInt()
    val triggerLevelVisible: ObservableBoolean = ObservableBoolean(false)
    val triggerLevelPercent: ObservableInt = ObservableInt()
    val triggerLevelText: ObservableField<String> = ObservableField("")
    val triggerLevelValue: ObservableInt = ObservableInt()

    /**
     * holdoffIndex fills both triggerLevelPercent and triggerLevelOffset, sourceIndex goes to
     * triggerLevelValue, and triggerLevelVisible is not touched, keeping its false default.
     */
    fun updateFromTriggerLevelModel(triggerLevelModel: TriggerLevelModel) {
        triggerLevelEnabled.set(triggerLevelModel.enabled())
        triggerLevelMode.set(triggerLevelModel.levelMode())
        triggerLevelValue.set(triggerLevelModel.sourceIndex())
        triggerLevelPercent.set(triggerLevelModel.holdoffIndex())
        triggerLevelText.set(triggerLevelModel.levelText())
        triggerLevelOffset.set(triggerLevelModel.holdoffIndex())
    }
}
