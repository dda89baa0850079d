/*
 * Singleton that drives the scope's cursor lines by reading and writing the cursor plugin's type,
 * selected line, positions and X/Y switches, and it publishes a CursorChangeType to subscribers
 * after each change. On creation it sizes pixel ranges from the waveform screen defaults and
 * stores the X line positions as time values. It also hooks the plugin's reload callback and the
 * acquisition bus. When the timebase scale changes, the stored times are divided by the new
 * offset, so the X lines move to keep the same time. A type change also re-picks the selected line
 * to match the shown axis.
 */
package app.cursor3

import app.chart.ChartDefine
import app.chart.Publisher
import app.cursor.CursorLocalData
import app.math.IndexRange
import app.either.BooleanConsumer
import app.scope.util.timebaseOffset
import com.brinodex.cursor.CursorLineType
import com.brinodex.cursor.CursorTypeChoose
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.cursor.CursorPlugin
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.cursor.model.CursorChangeType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class CursorController private constructor() : Publisher<CursorChangeType>() {

    private var keyPressed = false

    /**
     * These hold the X cursor positions in time units (pixel index times timebase offset). Only
     * setTimePositions writes them, and updateTimePositions turns them back into pixels.
     */
    private var x1Time = 0L
    private var x2Time = 0L

    /**
     * Bounds are symmetric about the screen centre, so screenHalfWidth 400 gives -399..399;
     * moveLine clamps into these.
     */
    private val xRange: IndexRange
    private val yRange: IndexRange

    private val acquisitionBus: ScopeDevice

    /**
     * This getter runs again on each access, so it always reads the current RuntimeConfig value.
     */
    private val chartDefine: ChartDefine get() = RuntimeConfig.waveformDefaults

    private val cursorPlugin: CursorPlugin get() = ScopeManager.vdsInstrument.pluginManager.cursorPlugin

    companion object {
        
        private var instance: CursorController? = null

        fun getInstance() = let {
            if (null == instance) {
                instance = CursorController()
            }
            instance!!
        }

        private fun onDataReloaded(controller: CursorController, reloaded: Boolean) {
            controller.notifySubscribers(CursorChangeType.ReloadData)
        }

        /**
         * Only Scale events move the cursors; every other acquisition change is ignored.
         */
        private fun onAcquisitionChanged(controller: CursorController, event: AcquisitionChangeEvent) {
            when (event.type) {
                AcquisitionChangeType.Scale -> controller.updateTimePositions()
                else -> {}
            }
        }
    }

    init {
        // x range
        xRange = IndexRange(
            -(chartDefine.screenHalfWidth.toFloat() - 1f).toInt(),
            (chartDefine.screenHalfWidth.toFloat() - 1f).toInt()
        )
        // y range
        yRange = IndexRange(
            -(chartDefine.screenHalfHeight.toFloat() - 1f).toInt(),
            (chartDefine.screenHalfHeight.toFloat() - 1f).toInt()
        )

        // acquisition bus
        acquisitionBus = ScopeManager.scopeInstrument

        // This call reads acquisitionBus, so it has to follow that assignment. It records the
        // plugin's current X positions as times.
        setTimePositions(getPositions().x1, getPositions().x2)

        // callbacks
        cursorPlugin.apply {
            changeCallback = BooleanConsumer { onDataReloaded(this@CursorController, it) }
        }

        acquisitionBus.openDisplay {
            onAcquisitionChanged(this@CursorController, it)
        }
    }

    /**
     * Keeps the selection on an axis that is shown: XAxial forces X1 if a Y line was selected, and
     * YAxial forces Y1 if an X line was selected. XAndY and any other type leave the selection
     * alone.
     */
    private fun adjustLineForType() {
        // adjust cursor line according to the type
        when (getCursorType()) {
            CursorTypeChoose.XAxial -> {
                if (getSelectedLine().isY()) {
                    selectLine(CursorLineType.X1)
                }
            }
            CursorTypeChoose.YAxial -> {
                if (getSelectedLine().isX()) {
                    selectLine(CursorLineType.Y1)
                }
            }
            else -> {}
        }
    }

    // axis 0 clamps into the x range, any other value into the y range
    private fun toRangeValue(i: Int, axis: Int): Int {
        return if (axis == 0) {
            NumberUtils.clampInt(i, xRange.first, xRange.last)
        } else {
            NumberUtils.clampInt(i, yRange.first, yRange.last)
        }
    }

    /**
     * For example, x1Time 1000 with a new offset of 20 puts X1 at pixel 50. Whole-number division
     * drops any remainder, and the result is not clamped to xRange.
     */
    private fun updateTimePositions() {
        val x1 = x1Time / acquisitionBus.timebase.timebaseOffset
        val x2 = x2Time / acquisitionBus.timebase.timebaseOffset
        setLinePosition(x1.toInt(), CursorLineType.X1)
        setLinePosition(x2.toInt(), CursorLineType.X2)
    }

    /**
     * Turning X on gives XAndY when Y is on, else XAxial; turning X off changes XAndY to YAxial
     * and leaves any other type. Switch is published after any Type event.
     */
    fun setXEnabled(xEnabled: Boolean) {
        cursorPlugin.apply {
            setCursorVisible(xEnabled)
        }

        if (xEnabled) {
            if (isYEnabled()) {
                // both
                setCursorType(CursorTypeChoose.XAndY)
            } else {
                // X
                setCursorType(CursorTypeChoose.XAxial)
            }
        } else {
            // X off
            when (getCursorType()) {
                CursorTypeChoose.XAndY -> {
                    // Y
                    setCursorType(CursorTypeChoose.YAxial)
                }
                else -> {}
            }
        }
        notifySubscribers(CursorChangeType.Switch)
    }

    /**
     * Works the same way as setXEnabled, but the Y state is written with setCursorFlag and read
     * back through isYEnabled, which reads the plugin's isCursorLocked.
     */
    fun setYEnabled(yEnabled: Boolean) {
        cursorPlugin.apply {
            setCursorFlag(yEnabled)
        }
        if (yEnabled) {
            if (isXEnabled()) {
                // both
                setCursorType(CursorTypeChoose.XAndY)
            } else {
                // Y
                setCursorType(CursorTypeChoose.YAxial)
            }
        } else {
            // Y off
            when (getCursorType()) {
                CursorTypeChoose.XAndY -> {
                    // X
                    setCursorType(CursorTypeChoose.XAxial)
                }
                else -> {}
            }
        }
        notifySubscribers(CursorChangeType.Switch)
    }

    /**
     * set time positions
     */
    fun setTimePositions(x1Pos: Int, x2Pos: Int) {
        // For example, pixel 50 with offset 20 stores 1000.
        x1Time = x1Pos * acquisitionBus.timebase.timebaseOffset
        x2Time = x2Pos * acquisitionBus.timebase.timebaseOffset
    }

    fun getPositions(): CursorLocalData {
        return cursorPlugin.run {
            localData
        }
    }

    fun getSelectedLine(): CursorLineType {
        return cursorPlugin.run {
            lineChoose.toCursorIndex()
        }
    }

    fun isXOrYEnabled(): Boolean {
        return isXEnabled() || isYEnabled()
    }

    fun getCursorType(): CursorTypeChoose {
        return cursorPlugin.typeChoose
    }

    fun isPressed(): Boolean {
        return keyPressed
    }

    fun isXEnabled(): Boolean {
        return cursorPlugin.run { isCursorEnabled }
    }

    fun isYEnabled(): Boolean {
        return cursorPlugin.run { isCursorLocked }
    }

    /**
     * The line moves by minus diff, so X1 at 100 with diff 5 goes to 95. The clamp then stops any
     * move that passes the edge at the range bound.
     */
    fun moveLine(diff: Int, lineType: CursorLineType) {
        val index = when (lineType) {
            CursorLineType.X1 -> toRangeValue(getPositions().x1 - diff, 0)
            CursorLineType.X2 -> toRangeValue(getPositions().x2 - diff, 0)
            CursorLineType.Y1 -> toRangeValue(getPositions().y1 - diff, 1)
            CursorLineType.Y2 -> toRangeValue(getPositions().y2 - diff, 1)
        }
        setLinePosition(index, lineType)
    }

    /**
     * Type is published before adjustLineForType, which may then publish SelectedLine.
     */
    fun setCursorType(typeChoose: CursorTypeChoose) {
        cursorPlugin.typeChoose = typeChoose
        notifySubscribers(CursorChangeType.Type)
        adjustLineForType()
    }

    /**
     * Stores i as given with no clamping, replacing the plugin's localData with the result of
     * moveLine on the current positions.
     */
    fun setLinePosition(i: Int, lineType: CursorLineType) {
        cursorPlugin.apply {
            localData = getPositions().moveLine(lineType, i, false)
        }
        notifySubscribers(CursorChangeType.LocalData)
    }

    fun setPressed(pressed: Boolean) {
        keyPressed = pressed
        notifySubscribers(CursorChangeType.PressState)
    }

    /**
     * Converts the line type into the plugin's selection form before storing it.
     */
    fun selectLine(lineType: CursorLineType) {
        cursorPlugin.run {
            lineChoose = lineType.toCursorLineChoose()
        }
        notifySubscribers(CursorChangeType.SelectedLine)
    }
}
