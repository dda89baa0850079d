/*
 * Mirrors the model's trigger duration and modifier into bindable fields. It loads them first and
 * then writes user edits back only when they differ from the model's current value. minDuration
 * and maxDuration are read from the model on each access. No clamping is done here, so callers
 * that need the range must check values against these bounds themselves.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableField
import androidx.databinding.ObservableLong
import decode.Decode
import app.ui.observeLong
import app.ui.observeObject
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier

class TriggerDurationViewModel(private val triggerModel: Decode) {
    val duration = ObservableLong()
    val modifier = ObservableField<ScopeTriggerModifier>()

    init {
        syncFromModel()
        observeLong(duration){
            if (triggerModel.duration!=it){
                triggerModel.duration = it
            }
        }
        observeObject(modifier){
            if (triggerModel.modifier!=it){
                triggerModel.modifier = it
            }
        }
    }

    fun syncFromModel(){
        duration.set(triggerModel.duration)
        modifier.set(triggerModel.modifier)
    }
    val minDuration  get() = triggerModel.minDuration
    val maxDuration  get() = triggerModel.maxDuration
}
