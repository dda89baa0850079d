/*
 * Binds the primary, secondary and duration values of a Decode model to observable fields for the
 * pulse-timing settings. syncFromModel copies the model into the fields, and the observers write
 * user changes back to the model. firstLimit and secondLimit are passed through unchanged.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong
import decode.Decode
import app.ui.observeInt
import app.ui.observeLong

class TriggerTimingViewModel(private val model: Decode) {
    val primaryValue = ObservableInt()
    val secondaryValue = ObservableInt()
    val durationValue = ObservableLong()

    init {
        syncFromModel()
        // Each write-back is skipped when the model already holds the value, so values set by
        // syncFromModel cause no setter call.
        primaryValue.observeInt {
            if (model.primaryValue() != it)
                model.setPrimaryValue(it)
        }
        secondaryValue.observeInt {
            if (model.secondaryValue() != it)
                model.setSecondaryValue(it)
        }

        durationValue.observeLong {
            if (model.durationValue() != it)
                model.setDurationValue(it)
        }
    }

    fun getFirstLimit() = model.firstLimit()
    fun getSecondLiMit() = model.secondLimit()
    fun syncFromModel() {
        primaryValue.set(model.primaryValue())
        secondaryValue.set(model.secondaryValue())
        durationValue.set(model.durationValue())
    }
}
