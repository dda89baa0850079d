/*
 * Mirrors the model's primary and secondary counts into two bindable ints and writes user edits
 * back. The observers write only when the value differs, so reloading through syncFromModel never
 * writes an equal count back. Nothing here listens to the model, so outside changes show only
 * after syncFromModel is called.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableInt
import decode.Decode
import app.ui.observeInt

class TriggerCountViewModel(private val triggerModel: Decode) {
    val primaryCount = ObservableInt()
    val secondaryCount = ObservableInt()

    init {
        syncFromModel()
        observeInt(primaryCount){
            if (triggerModel.primaryCount!=it){
                triggerModel.primaryCount = it
            }
        }
        observeInt(secondaryCount){
            if (triggerModel.secondaryCount!=it){
                triggerModel.secondaryCount = it
            }
        }
    }

    fun syncFromModel(){
        primaryCount.set(triggerModel.primaryCount)
        secondaryCount.set(triggerModel.secondaryCount)
    }
}
