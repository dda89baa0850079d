/*
 * Keeps the cursor readout texts, visibility flags and label color that data binding shows, and
 * refreshes them when cursor, reference, runtime-config, math, channel, acquisition or timebase
 * state changes. Almost every listener ends in the same pair of calls: computeCursor builds a
 * NormalCursorInfo from the controller's current positions, and updateCursorValues copies it into
 * the observables and adds phase angles. The sources are shared singletons or objects reached
 * through ScopeManager, so this model reads and subscribes to state it does not own. Init
 * subscribes first and then seeds the color and values once.
 */
package com.brinodex.vds.launch.cursor.vm

import android.graphics.Color
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel

import app.chart.ChangeListener
import app.chart.ChannelColors
import app.cursor2.CursorInfoBuilder
import app.cursor2.NormalCursorInfo
import app.cursor3.CursorController
import app.torvitia.TorviTiaAction
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.scope.control.HorizontalControl

import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.vds.launch.cursor.model.CursorChangeType
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.model.RuntimeConfig.RuntimeConfigType
import com.brinodex.vds.launch.scope.ScopeManager

internal class CursorViewModel : ViewModel() {
    /**
     * Each source is resolved lazily, but init touches all of them, so they are in practice
     * resolved when the model is built.
     */
    private val scopeState by lazy {
        CursorController.getInstance()
    }

    private val timebase by lazy {
        HorizontalControl.obtain
    }

    private val mathModel by lazy {
        MathController.getInstance()
    }

    private val changeModel by lazy {
        ReferenceManager.getInstance()
    }

    private val cursorCalculator by lazy {
        CursorInfoBuilder(ScopeManager.scopeInstrument)
    }

    /**
     * Set from the selected channel's color in init and again on GraphMode or SelectedChannel
     * changes.
     */
    val labelColor = ObservableInt(Color.YELLOW)
    val cursorVisible = ObservableBoolean(false)
    /**
     * Placeholder texts remain until an update runs while the X cursor is enabled, because
     * updateCursorValues writes them only then.
     */
    val deltaXText = ObservableField("△x: -0.000ns")
    val x1Text = ObservableField("x1: -0.000ns")
    val x2Text = ObservableField("x2: -0.000ns")
    val freqText = ObservableField("1/△x: 0.000MHZ")

    /**
     * Starts true, but the update in init replaces it with the controller's Y-enabled state.
     */
    val deltaVisible = ObservableBoolean(true)
    val aText = ObservableField("")
    val bText = ObservableField("")
    val cText = ObservableField("")

    /**
     * Mirrors isXOrYEnabled; it is refreshed both on Switch events and on every update.
     */
    val switchState = ObservableBoolean(false)

    private val runtimeConfigListener = object : ChangeListener<RuntimeConfigType> {
        override fun onChanged(type: RuntimeConfigType) {
            when (type) {
                RuntimeConfigType.GraphMode,
                RuntimeConfigType.SelectedChannel -> {
                    updateCursorValues(computeCursor())
                    labelColor.set(ChannelColors.getColorForChannel(RuntimeConfig.selectedChannel))
                }
                else -> {
                }
            }
        }
    }
    private val cursorChangeListener = object : ChangeListener<CursorChangeType> {
        override fun onChanged(type: CursorChangeType) {
            when (type) {
                // Switch only refreshes the on/off flag without recomputing; LocalData, Type,
                // SelectedLine, PressState and ReloadData all recompute the readouts.
                CursorChangeType.Switch -> {
                    switchState.set(scopeState.isXOrYEnabled())
                }
                else -> {
                    updateCursorValues(computeCursor())
                }
            }
        }
    }
    /**
     * Every math event, whatever its kind, recomputes the readouts.
     */
    private val mathChangeListener = object : ChangeListener<MathEvent> {
        override fun onChanged(type: MathEvent) {
            updateCursorValues(computeCursor())
        }
    }

    init {
        //光标需要重新定位的情况
        changeModel.subscribe(object : ChangeListener<ReferenceChange> {
            override fun onChanged(type: ReferenceChange) {
                if (type is ReferenceChange.BindDataChange) {
                    updateCursorValues(computeCursor())
                } else if (type is ReferenceChange.NoChange) {
                    updateCursorValues(computeCursor())
                } else if (type is ReferenceChange.VerScaleChange) {
                    updateCursorValues(computeCursor())
                } else if (type is ReferenceChange.HorScaleChange) {
                    updateCursorValues(computeCursor())
                }
            }
        })

        //选择了哪个通道
        RuntimeConfig.subscribe(runtimeConfigListener)
        //切换、line、type、轴改变，数据改变
        scopeState.subscribe(cursorChangeListener)
        mathModel.subscribe(mathChangeListener)
        // Channel events are filtered in onChannelChanged, and acquisition events are filtered in
        // onAcquisitionChanged.
        ScopeManager.scopeInstrument.openTrigger {
            onChannelChanged(it)
        }
        ScopeManager.scopeInstrument.openDisplay {
            onAcquisitionChanged(it)
        }

        labelColor.set(ChannelColors.getColorForChannel(RuntimeConfig.selectedChannel))
        updateCursorValues(computeCursor())

        // SwitchAction, AngleAction, FirstLineAction and LastLineAction are matched by type, while
        // ChangedAction is matched by equality; any other action is ignored.
        timebase.subscribe(object : ChangeListener<TorviTiaAction> {
            override fun onChanged(type: TorviTiaAction) {
                when (type) {
                    is TorviTiaAction.SwitchAction,
                    is TorviTiaAction.AngleAction,
                    is TorviTiaAction.FirstLineAction,
                    is TorviTiaAction.LastLineAction,
                    TorviTiaAction.ChangedAction,
                    -> {
                        updateCursorValues(computeCursor())
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Removes the runtime-config and cursor listeners from their shared sources when the model is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        RuntimeConfig.unsubscribe(runtimeConfigListener)
        scopeState.unsubscribe(cursorChangeListener)
    }


    /**
     * Maps each X position to an angle: subtract offsetValue, divide by scaleValue minus
     * offsetValue, scale by startValue, then truncate toward zero. Example: offset 0, scale 100,
     * start 360, x1 25 and x2 75 give 90, 270 and a delta of 180.
     */
    private fun updateCursorValues(info: NormalCursorInfo) {
        switchState.set(scopeState.isXOrYEnabled())
        val max = timebase.offsetValue
        val timeInterval = timebase.scaleValue - timebase.offsetValue
        val startValue = timebase.startValue
        val x1Phase =
            ((scopeState.getPositions().x1 - max) / timeInterval.toDouble() * startValue.toDouble()).toInt()
        val x2Phase =
            ((scopeState.getPositions().x2 - max) / timeInterval.toDouble() * startValue.toDouble()).toInt()


        val deltaXPhase = (x2Phase - x1Phase)
        InstrContextLog.Trg.logd("deltaXPhase:$x1Phase;$x2Phase;$deltaXPhase")


        scopeState.getPositions()


        // The X flag controls the x1, x2, Δx and 1/Δx texts, and the Y flag controls the a, b and
        // c texts.
        cursorVisible.set(scopeState.isXEnabled())
        deltaVisible.set(scopeState.isYEnabled())

        // Hidden readouts are not written, so they keep their last values until they are shown and
        // updated again.
        if (deltaVisible.get()) {
            bText.set(info.y1)
            cText.set(info.y2)
            aText.set(info.deltaY)
        }
        if (cursorVisible.get()) {
            // While the timebase is running, each X reading gets its angle added, for example
            // "x1/90°"; otherwise only the plain value is shown.
            if (timebase.isRunning) {
                x1Text.set("${info.x1}/$x1Phase°")
                x2Text.set("${info.x2}/$x2Phase°")
                deltaXText.set("${info.deltaX}/$deltaXPhase°")
            } else {
                x1Text.set(info.x1)
                x2Text.set(info.x2)
                deltaXText.set(info.deltaX)
            }
            freqText.set(info.fractionOfDeltaX)
        }
    }


    /**
     * Reads the controller's positions at call time, so every recompute reflects the latest cursor
     * placement.
     */
    private fun computeCursor(): NormalCursorInfo {
        return cursorCalculator.getCursorInfo(scopeState.getPositions())
    }


    //通道的偏移和刻度变化的时候
    private fun onChannelChanged(event: ChannelChangeEvent) {
        // Only offset, scale and probe-attenuation changes affect the cursor values; every other
        // channel change returns early.
        if (event.type != ChannelChangeType.Offset
            && event.type != ChannelChangeType.Scale
            && event.type != ChannelChangeType.ProbeAttenuation) {
            return
        }
        updateCursorValues(computeCursor())
    }


    /*时基改变时候调用*/
    private fun onAcquisitionChanged(event: AcquisitionChangeEvent) {
        // Main and zoom offset or scale changes recompute; every other acquisition change is
        // ignored.
        when (event.type) {
            AcquisitionChangeType.Offset,
            AcquisitionChangeType.Scale,
            AcquisitionChangeType.ZoomScale,
            AcquisitionChangeType.ZoomOffset,
            -> updateCursorValues(computeCursor())

            else -> {
            }
        }
    }
}
