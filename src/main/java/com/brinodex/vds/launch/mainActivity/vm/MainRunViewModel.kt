/*
 * Exposes the run state, auto-scale state, single-trigger readiness and a cursor reset signal for
 * the main run controls, and forwards run, stop and single commands to the scope's timebase. State
 * is read once at construction and then kept current by acquisition events from openDisplay and
 * trigger events from openSerialDecode. Cursor reload or switch events set cursorReset to true.
 * Cursor visibility and locking map onto the X and Y enable flags of CursorController.
 */
package com.brinodex.vds.launch.mainActivity.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.cursor3.CursorController
import com.brinodex.base.GraphMode
import com.brinodex.impl.instr.scope.ScopeTriggerImpl
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.ScopeEvent
import scope.trigger.TriggerChangeEvent
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.cursor.model.CursorChangeType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class MainRunViewModel : ViewModel() {
    val triggerReady = ObservableBoolean()
    /**
     * The cursor controller is first fetched in init, when the subscription is made.
     */
    private val cursorControllerLazy = lazy { CursorController.getInstance() }
    private val cursorController: CursorController
        get() = cursorControllerLazy.value
    val autoScale = ObservableBoolean()
    val runStatus = ObservableField<RunStatus>()
    /**
     * Captured once at construction; runSingle reads ScopeManager.scopeInstrument again instead.
     */
    val scope = ScopeManager.scopeInstrument
    val cursorReset = MutableLiveData<Boolean>()

    init {
        autoScale.set(isAutoScale())
        updateRunStatus()
        scope.openDisplay { onAcqChange(it) }
        scope.openSerialDecode { onTriggerChange(it) }
        cursorController.subscribe(ChangeListener<CursorChangeType>() {
            when (it) {
                CursorChangeType.ReloadData, CursorChangeType.Switch -> {
                    cursorReset.value = true
                }
                else -> {
                }
            }
        })
    }

    /**
     * Stop sets the status directly, while Run and State derive it again from the acquisition
     * state.
     */
    private fun onAcqChange(b: AcquisitionChangeEvent) {
        when (b.type) {
            AcquisitionChangeType.Scale -> autoScale.set(isAutoScale())
            AcquisitionChangeType.Run, AcquisitionChangeType.State -> {
                updateRunStatus()
            }
            AcquisitionChangeType.Stop -> {
                runStatus.set(RunStatus.Stop)
            }
            else -> {
            }
        }
    }

    /**
     * Only a Single change updates readiness, from whether the trigger is enabled.
     */
    private fun onTriggerChange(i: TriggerChangeEvent) {
        when (i.type) {
            TriggerChangeType.Single -> {
                triggerReady.set(scope.trigger.isEnabled)
            }
            else -> {
            }
        }
    }

    private fun isAutoScale() = scope.timebase.acquisitionState == AcquisitionState.Scan

    /**
     * Auto, Trig and Scan map to Run, Ready to Wait, Stop to Stop, and any other state to Run.
     */
    private fun updateRunStatus() {
        val status =
            when (scope.timebase.acquisitionState) {
                AcquisitionState.Auto, AcquisitionState.Trig, AcquisitionState.Scan ->
                    RunStatus.Run
                AcquisitionState.Ready -> RunStatus.Wait
                AcquisitionState.Stop -> RunStatus.Stop
                else -> RunStatus.Run
            }
        InstrContextLog.Trg.logd("acqStatus:" + status)
        runStatus.set(status)
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Forces normal graph mode before starting, then hands the action to the scope's status
     * observer.
     */
    fun runSingle(action: (ScopeEvent) -> Unit) {
        val runtimeConfig = RuntimeConfig
        runtimeConfig.graphMode = GraphMode.Normal
        ScopeManager.scopeInstrument.timebase.start()
        scope.observeStatus(action)
    }

    /**
     * Visibility is the X-enable flag and locking the Y-enable flag, so each setter writes exactly
     * what its getter reads.
     */
    fun isCursorVisible(): Boolean = cursorController.isXEnabled()

    fun setCursorVisible(visible: Boolean) {
        cursorController.setXEnabled(visible)
    }

    fun isCursorLocked(): Boolean = cursorController.isYEnabled()

    fun setCursorLocked(locked: Boolean) {
        cursorController.setYEnabled(locked)
    }

    /** Run also ends a single sweep, so the sweep chosen on the Trigger page is written again. */
    fun startAcquisition() {
        (scope.trigger as? ScopeTriggerImpl)?.single = false
        // The timebase starts even if the trigger is not a ScopeTriggerImpl, in which case the
        // single flag is left unchanged.
        scope.timebase.start()
    }

    fun stopAcquisition() {
        scope.timebase.stop()
    }

    /** One sweep: the trigger is set to single and acquisition runs until it has triggered. */
    fun pauseAcquisition() {
        (scope.trigger as? ScopeTriggerImpl)?.single = true
        // As in startAcquisition, the start does not depend on the cast succeeding.
        scope.timebase.start()
    }
}
