/*
 * Mirrors the model returned by TriggerLevelModel.instance() into bindable fields for a
 * trigger-level detail screen, and writes user edits back to it. The constructor subscribes the
 * listener first. It then copies the level mode, source, holdoff, labels and enabled flag from the
 * model. Only after that does it attach the observers that push field changes into the model.
 * Model events refresh the source index and labels, or switch the level mode when the trigger type
 * changes. onCleared removes the subscription.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.decode.DecodeState
import app.decode.TriggerLevelModel
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode

class TriggerDetailViewModel : ViewModel() {

    private val model = TriggerLevelModel.instance()
    val levelMode = ObservableField<DecodeSelection>() //触发电平
    val holdoff = ObservableInt() //释抑
    val sourceIndex = ObservableInt() //触发源

    val valueLabel = ObservableField<String>()
    val leftLabel = ObservableField<String>()
    val rightLabel = ObservableField<String>()

    val enabled = ObservableBoolean()

    val busS1 get() = model.busS1()
    val cansS1 get() = model.canS1()

    val busS2 get() = model.busS2()
    val cansS2 get() = model.canS2()

    val holdoffValue get() = model.holdoffValue()
    val level get() = model.level()
    /**
     * Bus events react only to LIN/CAN source and level changes, trigger events only to source,
     * type and level changes, and Cleared only re-reads the enabled flag. Every other event is
     * ignored.
     */
    private val decodeListener = object : ChangeListener<DecodeState> {
        override fun onChanged(type: DecodeState) {
            when (type) {
                is DecodeState.BusEvent -> when (type.event.type) {
                    DecodeChangeType.LINSource,
                    DecodeChangeType.CANSource -> {
                        // ObservableInt.set notifies only when the value differs, so the
                        // sourceIndex observer writes back to the model only on a real change.
                        sourceIndex.set(model.sourceIndex())
                        refreshLabels()

                    }
                    DecodeChangeType.Level -> refreshLabels() //解码参数的电平值改变时
                    else -> {}
                }
                is DecodeState.TriggerEvent -> when (type.event.type) {
                    TriggerChangeType.Source -> {
                        sourceIndex.set(model.sourceIndex())
                        refreshLabels()
                    }

                    // S1 maps to BusCanSelection and S2 to BusCanPreset, the same mapping
                    // initLevelMode uses. Setting levelMode fires its observer, which stores the
                    // matching TriggerLevelMode and re-reads the source index.
                    TriggerChangeType.Type -> when (type.event.config.type) {
                        ScopeTriggerType.Edge,
                        ScopeTriggerType.Pulse
                        -> levelMode.set(DecodeSelection.NoneSelection)

                        ScopeTriggerType.S1 -> levelMode.set(DecodeSelection.BusCanSelection(busS1, cansS1))
                        ScopeTriggerType.S2 -> levelMode.set(DecodeSelection.BusCanPreset(busS2, cansS2))
                        else -> {}
                    }
                    TriggerChangeType.Level -> refreshLabels()

                    else -> {}
                }
                is DecodeState.Cleared -> {
                    enabled.set(model.enabled())
                }
                else -> {}
            }
        }
    }

    init {
        // The listener is registered before the initial values are read.
        model.subscribe(decodeListener)

        initLevelMode()

        sourceIndex.set(model.sourceIndex())
        holdoff.set(model.holdoffIndex())

        valueLabel.set(model.valueLabel())
        leftLabel.set(model.leftLabel())
        rightLabel.set(model.rightLabel())

        enabled.set(model.enabled())

        // This is the reverse of initLevelMode: BusCanPreset gives DecodeS2, BusCanSelection gives
        // DecodeS1, and NoneSelection gives Trigger. A null value leaves the model's mode
        // unchanged, but the source index is still re-read.
        levelMode.observeObject {
            when (it) {
                is DecodeSelection.BusCanPreset -> model.setLevelMode(TriggerLevelMode.DecodeS2)
                is DecodeSelection.BusCanSelection -> model.setLevelMode(TriggerLevelMode.DecodeS1)
                DecodeSelection.NoneSelection -> model.setLevelMode(TriggerLevelMode.Trigger)
                else -> {}
            }
            sourceIndex.set(model.sourceIndex())
        }

        sourceIndex.observeInt {
            model.setSourceIndex(it)
        }
        holdoff.observeInt {
            model.setHoldoffIndex(it)
        }
    }

    /**
     * This unsubscribes the listener, so the model no longer holds or calls it after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        model.unsubscribe(decodeListener)
        super.onCleared()
    }

    /**
     * Re-reads all three labels together. It is called after source, level and holdoff changes.
     */
    private fun refreshLabels() {
        leftLabel.set(model.leftLabel())
        rightLabel.set(model.rightLabel())
        valueLabel.set(model.valueLabel())
    }

    private fun initLevelMode() {
        when (model.levelMode()) {
            TriggerLevelMode.Trigger -> levelMode.set(DecodeSelection.NoneSelection)
            TriggerLevelMode.DecodeS1 -> levelMode.set(DecodeSelection.BusCanSelection(busS1, cansS1))
            TriggerLevelMode.DecodeS2 -> levelMode.set(DecodeSelection.BusCanPreset(busS2, cansS2))
        }
    }

    /**
     * This stores the model's answer for the shifted index, not idx + diff itself, so any limiting
     * is up to holdoffAt. For example, index 5 with diff -1 asks for holdoffAt(4). The holdoff
     * observer then passes the result to setHoldoffIndex before the labels are refreshed.
     */
    fun adjustHoldoff(diff: Int) {
        val idx = model.holdoffIndex()
        val new = model.holdoffAt(idx + diff)
        holdoff.set(new)
        refreshLabels()
    }
}
