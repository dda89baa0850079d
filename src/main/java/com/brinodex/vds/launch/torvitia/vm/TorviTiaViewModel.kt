/*
 * Binds the shared HorizontalControl to data-binding fields and LiveData inputs in both
 * directions. On creation it copies the model's state into the fields, then pushes later field
 * changes back to the model. It also reloads from the model whenever the model reports a
 * ChangedAction. The coarse field maps to the model's end value and the fine field maps to its
 * start value.
 */
package com.brinodex.vds.launch.torvitia.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import com.brinodex.instr.InstrContextLog
import app.scope.control.HorizontalControl
import app.torvitia.TorviTiaAction
import app.ui.observeBoolean
import app.ui.observeInt

class TorviTiaViewModel : ViewModel() {
    private val model: HorizontalControl by lazy { HorizontalControl.obtain }

    val enabled = ObservableBoolean()
    val coarseProgress = ObservableInt()
    val fineProgress = ObservableInt()

    val coarseInput = MutableLiveData<Int>()
    val fineInput = MutableLiveData<Int>()

    fun getCoarseRange() = model.startUnit
    fun getFineRange() = model.endUnit

    private val typeObserver = object : ChangeListener<TorviTiaAction> {
        override fun onChanged(type: TorviTiaAction) {
            if (type is TorviTiaAction.ChangedAction) {
                InstrContextLog.Trg.logd("prefFromPlainText")
                loadPrefs()
            }
        }
    }

    init {
        // This runs before the observers below are registered, so the fields start with the
        // model's current state.
        loadPrefs()
        model.subscribe(typeObserver)

        observeBoolean(enabled) {
            model.setRunning(it)
        }

        observeInt(coarseProgress) {
            model.setEndValue(it)
        }

        observeInt(fineProgress) {
            model.setStartValue(it)
        }

        // These use observeForever with no lifecycle owner, so each value posted to the inputs
        // reaches the model directly.
        coarseInput.observeForever { model.setOffsetValue(it) }
        fineInput.observeForever { model.setScaleValue(it) }
    }

    override fun onCleared() {
        // The control comes from a shared accessor that can outlive this view model, so the
        // listener must be removed here.
        model.unsubscribe(typeObserver)
        super.onCleared()
    }

    /**
     * The crossover matches the setters in init: endValue goes to coarseProgress and startValue
     * goes to fineProgress.
     */
    private fun loadPrefs() {
        InstrContextLog.Trg.logd("prefFromPlainText:${model.isRunning}")
        enabled.set(model.isRunning)
        coarseProgress.set(model.endValue)
        fineProgress.set(model.startValue)
    }
}
