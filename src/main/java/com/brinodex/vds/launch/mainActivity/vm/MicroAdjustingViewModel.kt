/*
 * Routes the reset, increase and decrease buttons to whichever adjuster is currently active, and
 * keeps that choice in step with the instrument. Each adjuster is an inner object, created on
 * first use, that reads the scope device and selected channel afresh on every call. Listeners on
 * runtime config, cursors, references and math, plus two scope callbacks, pick the active adjuster
 * as the matching setting changes. setActiveAdjuster mirrors the chosen adjuster's orientation
 * into an observable flag. The listeners are subscribed in init and unsubscribed in onCleared.
 */
package com.brinodex.vds.launch.mainActivity.vm

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.cursor3.CursorController
import app.decode.TriggerLevelModel
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.ui.isChannel
import app.ui.isReference
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.cursor.model.CursorChangeType
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.model.RuntimeConfig.RuntimeConfigType
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.model.WaveformRecorder

class MicroAdjustingViewModel : ViewModel() {
    private enum class Orientation {
        Horizontal,
        Vertical
    }

    /**
     * Common contract for every step target; orientation is read once when the adjuster is
     * activated, to set isVertical.
     */
    private interface Adjuster {
        val orientation: Orientation
        fun reset()
        fun increase()
        fun decrease()
    }

    private val cursorModel = CursorController.getInstance()
    private val zoomModel = TriggerLevelModel.instance()
    private val offsetModel = ReferenceManager.getInstance()
    private val mathModel = MathController.getInstance()
    /**
     * Each adjuster is built on first use and then reused, so state such as AxisAdjuster's
     * orientation survives switching away and back.
     */
    private val channelOffsetAdjusterLazy = lazy { ChannelOffsetAdjuster() }
    private fun getChannelOffsetAdjuster() = channelOffsetAdjusterLazy.value
    private val cursorAdjusterLazy = lazy { CursorAdjuster() }
    private fun getCursorAdjuster() = cursorAdjusterLazy.value
    private val timeOffsetAdjusterLazy = lazy { TimeOffsetAdjuster() }

    private fun getTimeOffsetAdjuster() = timeOffsetAdjusterLazy.value
    private val axisAdjusterLazy = lazy { AxisAdjuster() }
    private fun getAxisAdjuster() = axisAdjusterLazy.value


    // Adjuster that the reset/increase/decrease buttons currently act on
    private var currentAdjuster: Adjuster? = null

    /**
     * Single place where the active adjuster changes. Orientation is sampled only at this moment:
     * a Horizontal adjuster sets isVertical to false, and a later orientation change is not seen
     * until the next activation.
     */
    private fun setActiveAdjuster(adjuster: Adjuster) {
        currentAdjuster = adjuster
        isVertical.set(currentAdjuster?.orientation == Orientation.Vertical)
    }

    /**
     * Starts true. It must stay declared above init, which writes it through setActiveAdjuster.
     * Init activates the channel offset adjuster, which is Vertical, so the flag is still true
     * after construction.
     */
    private val isVertical = ObservableBoolean(true)
    fun isVerticalState() = isVertical

    private val userSetModelLazy = lazy { WaveformRecorder.getInstance() }
    /**
     * Init always activates an adjuster, so currentAdjuster is non-null after construction; the
     * safe calls only matter before that.
     */
    fun resetAdjuster() {
        currentAdjuster?.reset()
    }

    fun increaseAdjuster() {
        currentAdjuster?.increase()
    }

    fun decreaseAdjuster() {
        currentAdjuster?.decrease()
    }


    /**
     * Steps the selected channel. Hardware channels CH1 to CH4 go through their ChannelControl and
     * Math goes through the math controller; any other selection is ignored.
     */
    private inner class ChannelOffsetAdjuster : Adjuster {
        override val orientation: Orientation
            get() = Orientation.Vertical

        private fun doReset() {
            when (channelType) {
                ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                    // channelList is indexed by the enum ordinal, so the ordinals of CH1 to CH4
                    // must match their list positions.
                    val channelControl =
                        scopeModel.channelList[channelType.ordinal] as ChannelControl
                    channelControl.setBandwidth(0)
                }

                ChannelType.Math -> {
                    // Passes the negated activeSetting; for example, activeSetting 5 becomes
                    // adjustOffset(-5).
                    mathModel.adjustOffset(
                        -mathModel.activeSetting
                    )
                }

                else -> {}
            }
        }

        private fun adjustTo(delta: Int) {
            when (channelType) {
                ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                    val channelControl =
                        scopeModel.channelList[channelType.ordinal] as ChannelControl
                    // The new value is the control's channelIndex plus the step; for example,
                    // channelIndex 3 with increase gives setBandwidth(4).
                    channelControl.setBandwidth(channelControl.channelIndex + delta)
                }

                ChannelType.Math -> {
                    mathModel.adjustOffset(delta)
                }

                else -> {}
            }
        }

        override fun reset() {
            doReset()
        }

        override fun increase() {
            adjustTo(1)
        }

        override fun decrease() {
            adjustTo(-1)
        }
    }

    /**
     * Chosen only through activateTriggerAdjuster; no listener selects it.
     */
    private inner class TriggerLevelAdjuster : Adjuster {
        override val orientation: Orientation
            get() = Orientation.Vertical

        private fun clampLevel(delta: Int): Int {
            // holdoffAt receives the candidate index, and its result is what setHoldoffIndex
            // stores.
            return zoomModel.holdoffAt(delta)
        }

        // The level may only be moved outside roll mode or for edge and pulse triggers
        private fun needAgingAdjust(): Boolean {
            // True whenever acquisition is not in the Scan state; in Scan, only the Edge and Pulse
            // trigger types pass.
            return scopeModel.timebase.acquisitionState != AcquisitionState.Scan || scopeModel.trigger.type == ScopeTriggerType.Edge || scopeModel.trigger.type == ScopeTriggerType.Pulse
        }

        private fun setLevel(delta: Int) {
            zoomModel.setHoldoffIndex(clampLevel(delta))
        }

        override fun reset() {
            // Reset writes the level value directly and, unlike the steps, is not gated by
            // needAgingAdjust.
            zoomModel.setLevelValue(0.0)
        }

        override fun increase() {
            if (!needAgingAdjust()) return
            // Reads the current holdoff index, adds one and stores the result from holdoffAt; for
            // example, index 7 becomes holdoffAt(8).
            setLevel(zoomModel.holdoffIndex() + 1)
        }

        override fun decrease() {
            if (!needAgingAdjust()) return
            setLevel(zoomModel.holdoffIndex() - 1)
        }
    }

    private inner class CursorAdjuster : Adjuster {
        override val orientation: Orientation
            get() = if (cursorModel.getSelectedLine().isX()) Orientation.Horizontal else Orientation.Vertical

        override fun reset() {
        }

        override fun increase() {
            // Increase passes -1 and decrease passes +1 to moveLine; both do nothing unless an X
            // or Y cursor is enabled.
            if (cursorModel.isXOrYEnabled()) cursorModel.moveLine(
                -1,
                cursorModel.getSelectedLine()
            )

        }

        override fun decrease() {
            if (cursorModel.isXOrYEnabled()) cursorModel.moveLine(
                1,
                cursorModel.getSelectedLine()
            )
        }

    }

    private val cursorListener = object : ChangeListener<CursorChangeType> {
        override fun onChanged(type: CursorChangeType) {
            // Setting and data changes switch to the cursor adjuster only while an X or Y cursor
            // is enabled; a press state change switches whenever the cursor is pressed, regardless
            // of enablement.
            when (type) {
                CursorChangeType.Switch,
                CursorChangeType.LocalData,
                CursorChangeType.Type,
                CursorChangeType.SelectedLine
                -> {
                    if (cursorModel.isXOrYEnabled()) setAdjuster(getCursorAdjuster())
                }

                CursorChangeType.PressState -> {
                    if (cursorModel.isPressed()) {
                        setAdjuster(getCursorAdjuster())
                    }
                }

                else -> {}
            }
        }
    }

    private inner class AxisAdjuster : Adjuster {
        /**
         * Mutable so that channelListener can aim the steps at the X or Y entity before activating
         * this adjuster.
         */
        override var orientation: Orientation = Orientation.Vertical
        override fun reset() {
        }

        override fun increase() {
            if (orientation == Orientation.Horizontal) {
                offsetModel.setEntityX(+1)
            } else {
                offsetModel.setEntityY(+1)
            }
        }

        override fun decrease() {
            if (orientation == Orientation.Horizontal) {
                offsetModel.setEntityX(-1)
            } else {
                offsetModel.setEntityY(-1)
            }
        }

    }


    private val channelListener = object : ChangeListener<ReferenceChange> {
        override fun onChanged(type: ReferenceChange) {//偏移改变
            when (type) {
                is ReferenceChange.HorOffsetChange -> {
                    // A horizontal offset change alters the orientation only when the reference
                    // channel is enabled.
                    if (offsetModel.isChannelEnabled(type.chNum)) {
                        getAxisAdjuster().orientation = Orientation.Horizontal
                        setAdjuster(getAxisAdjuster())
                    }
                }

                is ReferenceChange.VerOffsetChange -> {
                    // Here the orientation is set before the enabled check, so it changes even
                    // when the adjuster is not activated.
                    getAxisAdjuster().orientation = Orientation.Vertical
                    if (offsetModel.isChannelEnabled(type.chNum)) {
                        setAdjuster(getAxisAdjuster())
                    }
                }

                else -> {}
            }
        }
    }


    private inner class TimeOffsetAdjuster : Adjuster {
        override val orientation: Orientation
            get() = Orientation.Horizontal

        /**
         * Logs the candidate and clamps it into the calibration range of the outer timebase, or of
         * the nested timebase when graphMode is true.
         */
        private fun emulateClamp(graphMode: Boolean, delta: Long): Long {
            InstrContextLog.Trg.logd("getOffsetRange:${delta}")
            return if (!graphMode) {
                NumberUtils.clampToOrderedRange(
                    scopeModel.timebase.calibration,
                    delta
                )

            } else {
                NumberUtils.clampToOrderedRange(
                    scopeModel.timebase.timebase.calibration,
                    delta
                )
            }
        }

        private fun resetOffset() {
            // Normal mode resets the outer timebase offset; any other mode resets the nested
            // timebase delay.
            if (RuntimeConfig.graphMode == GraphMode.Normal) {
                scopeModel.timebase.setOffset(0L)
            } else {
                scopeModel.timebase.timebase
                    .setDelay(0L)
            }
        }

        override fun reset() {
            resetOffset()
        }

        override fun increase() {
            if (RuntimeConfig.graphMode == GraphMode.Normal) {
                // Normal mode steps memoryDepth by one and stores the clamped value; for example,
                // memoryDepth 10 gives a candidate of 11 before clamping.
                scopeModel.timebase.setMemoryDepth(
                    emulateClamp(
                        false,
                        scopeModel.timebase.memoryDepth + 1
                    )
                )
            } else {
                // Other modes derive the candidate from the nested timebase's memoryDepth but
                // write it through setDelay.
                scopeModel.timebase.timebase.setDelay(
                    emulateClamp(
                        true,
                        scopeModel.timebase.timebase.memoryDepth + 1
                    )
                )
            }
        }

        override fun decrease() {
            if (RuntimeConfig.graphMode == GraphMode.Normal) {
                scopeModel.timebase.setMemoryDepth(
                    emulateClamp(
                        false,
                        scopeModel.timebase.memoryDepth - 1
                    )
                )
            } else {
                scopeModel.timebase.timebase.setDelay(
                    emulateClamp(
                        true,
                        scopeModel.timebase.timebase.memoryDepth - 1
                    )
                )
            }
        }

    }

    private val runtimeConfigListener = object : ChangeListener<RuntimeConfigType> {
        override fun onChanged(type: RuntimeConfigType) {
            when (type) {
                RuntimeConfigType.SelectedChannel -> {
                    // A reference selection reuses the axis adjuster with whatever orientation it
                    // last had; any other selection leaves the current adjuster unchanged.
                    if (RuntimeConfig.selectedChannel.isChannel()) {
                        setAdjuster(getChannelOffsetAdjuster())
                    } else if (RuntimeConfig.selectedChannel.isReference()) {
                        setAdjuster(getAxisAdjuster())
                    }
                }

                else -> {

                }
            }
        }
    }

    private val mathListener = object : ChangeListener<MathEvent> {
        override fun onChanged(type: MathEvent) {
            // Only a refresh event switches adjusters. The channel offset adjuster then acts on
            // Math only while Math is the selected channel, because it reads channelType on each
            // call.
            when (type) {
                is MathEvent.RefreshEvent ->
                    setAdjuster(getChannelOffsetAdjuster())
                else -> {}
            }
        }
    }

    /**
     * Unsubscribes the four listeners and calls notifyChanged on both scope callbacks.
     */
    override fun onCleared() {
        RuntimeConfig.unsubscribe(runtimeConfigListener)
        cursorModel.unsubscribe(cursorListener)
        offsetModel.unsubscribe(channelListener)
        mathModel.unsubscribe(mathListener)
        acquisitionSubscription.notifyChanged()
        channelSubscription.notifyChanged()
    }


    /**
     * Assigned in init from the values openDisplay and openTrigger return when the handlers are
     * registered.
     */
    private val acquisitionSubscription: ScopeCallback
    private val channelSubscription: ScopeCallback

    /**
     * Property initializers and init run in declaration order, so every listener above is already
     * built when it is subscribed here. The channel offset adjuster is the starting target.
     */
    init {
        RuntimeConfig.subscribe(runtimeConfigListener)
        acquisitionSubscription = scopeModel.openDisplay { onAcquisitionChanged(it) }
        channelSubscription = scopeModel.openTrigger { onChannelChanged(it) }
        mathModel.subscribe(mathListener)
        cursorModel.subscribe(cursorListener)
        offsetModel.subscribe(channelListener)
        setActiveAdjuster(getChannelOffsetAdjuster())
    }

    private fun onAcquisitionChanged(event: AcquisitionChangeEvent) {
        when (event.type) {
            // Either an offset change or a zoom offset change makes the time offset adjuster
            // current.
            AcquisitionChangeType.Offset, AcquisitionChangeType.ZoomOffset -> {
                setAdjuster(getTimeOffsetAdjuster())
            }

            else -> {}
        }
    }

    private fun onChannelChanged(event: ChannelChangeEvent) {
        when (event.type) {
            // A channel offset change makes the channel offset adjuster current.
            ChannelChangeType.Offset -> {
                setAdjuster(getChannelOffsetAdjuster())
            }

            else -> {}
        }

    }


    /**
     * Read afresh on every access, so the adjusters always act on the current scope instrument and
     * the current selected channel.
     */
    private val scopeModel: ScopeDevice
        get() = ScopeManager.scopeInstrument
    private val channelType: ChannelType
        get() = RuntimeConfig.selectedChannel

    private fun setAdjuster(adjuster: Adjuster) {
        setActiveAdjuster(adjuster)
    }

    /**
     * Must not be called from init, because triggerLevelAdjusterLazy is declared below init and is
     * still unassigned while init runs.
     */
    fun activateTriggerAdjuster() {
        setActiveAdjuster(triggerLevelAdjusterLazy.value)
    }

    private val triggerLevelAdjusterLazy = lazy { TriggerLevelAdjuster() }


}
