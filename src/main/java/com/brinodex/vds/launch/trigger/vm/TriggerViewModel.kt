/*
 * Top-level trigger ViewModel that holds the level value and the user-facing trigger type. It also
 * owns child view models, all built on the same Decode instance. Init syncs everything from the
 * model, attaches observers that write the type and level back, and subscribes the listener last.
 * The listener re-syncs only the child for the current trigger type. The two bus children get the
 * acquisition's sub channel and main channel respectively.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import decode.Decode
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.scope.ScopeManager

class TriggerViewModel : ViewModel() {
    /**
     * This is a getter, so each access reads ScopeManager.scopeInstrument again. The bus children,
     * however, capture their channels once, at construction.
     */
    private val scopeModel get() = ScopeManager.scopeInstrument
    private val triggerModel = Decode.instance()

    //电平调节
    val levelValue = ObservableInt()
    val userTriggerType = ObservableField<UserTriggerType>()
    val levelViewModel = TriggerDurationViewModel(triggerModel)
    val holdoffViewModel = TriggerCountViewModel(triggerModel)
    val timingViewModel = TriggerTimingViewModel(triggerModel)
    /**
     * bus1 is bound to the sub channel and bus2 to the main channel.
     */
    val bus1ViewModel = BusTriggerViewModel(scopeModel.acquisition.subChannel, triggerModel)
    val bus2ViewModel = BusTriggerViewModel(scopeModel.acquisition.mainChannel, triggerModel)

    /**
     * Edge re-syncs the holdoff child and Pulse re-syncs the timing child, and both refresh
     * levelValue. S1 and S2 update only the type. Setting the same UserTriggerType again does not
     * notify observers, because ObservableField.set skips equal values.
     */
    private val triggerListener = object : ChangeListener<TriggerChangeType> {
        override fun onChanged(type: TriggerChangeType) {
            when (type) {
                TriggerChangeType.Type,
                TriggerChangeType.Source,
                TriggerChangeType.Level -> {
                    when (triggerModel.triggerType()) {
                        ScopeTriggerType.Edge -> {
                            holdoffViewModel.syncFromModel()//同步释抑
                            userTriggerType.set(UserTriggerType.Edge)
                            levelValue.set(triggerModel.levelValue())
                        }
                        ScopeTriggerType.Pulse -> {
                            timingViewModel.syncFromModel()
                            userTriggerType.set(UserTriggerType.Pulse)
                            levelValue.set(triggerModel.levelValue())
                        }
                        ScopeTriggerType.S1 -> userTriggerType.set(UserTriggerType.S1Bus)
                        ScopeTriggerType.S2 -> userTriggerType.set(UserTriggerType.S2Bus)
                        else -> {}
                    }

                }
                else -> {}
            }
        }
    }

    init {
        syncFromModel()

        // Translates the user choice into the model's ScopeTriggerType. A null value is ignored.
        userTriggerType.observeObject {
            when (it) {
                UserTriggerType.Edge -> triggerModel.setTriggerType(ScopeTriggerType.Edge)
                UserTriggerType.Pulse -> triggerModel.setTriggerType(ScopeTriggerType.Pulse)
                UserTriggerType.S1Bus -> triggerModel.setTriggerType(ScopeTriggerType.S1)
                UserTriggerType.S2Bus -> triggerModel.setTriggerType(ScopeTriggerType.S2)
                else -> {}
            }
        }
        levelValue.observeInt {
            // This guard skips the write when the value came from the model itself, as it does in
            // syncFromModel and the listener.
            if (triggerModel.levelValue() != it) {
                triggerModel.setLevelValue(it)
            }
        }
        triggerModel.subscribe(triggerListener)
    }

    /**
     * Unlike the listener, this refreshes all three children whatever the current trigger type is,
     * and then sets the type and the level.
     */
    fun syncFromModel() {
        levelViewModel.syncFromModel()
        holdoffViewModel.syncFromModel()
        timingViewModel.syncFromModel()
        when (triggerModel.triggerType()) {
            ScopeTriggerType.Edge -> {
                userTriggerType.set(UserTriggerType.Edge)
            }
            ScopeTriggerType.Pulse -> {
                userTriggerType.set(UserTriggerType.Pulse)
            }
            ScopeTriggerType.S1 -> {
                userTriggerType.set(UserTriggerType.S1Bus)
            }
            ScopeTriggerType.S2 -> {
                userTriggerType.set(UserTriggerType.S2Bus)
            }
            else -> {}
        }
        levelValue.set(triggerModel.levelValue())
    }

    /**
     * Falls back to LIN when the bus child has no type set.
     */
    fun getBus1Type(): BusType = bus1ViewModel.busType.get() ?: BusType.LIN
    fun getBus2Type(): BusType = bus2ViewModel.busType.get() ?: BusType.LIN

    /**
     * Unsubscribes from the Decode instance so it stops calling this ViewModel once it is cleared.
     */
    override fun onCleared() {
        triggerModel.unsubscribe(triggerListener)
        super.onCleared()
    }

}
