/*
 * Publishes TorviTiaAction events for the torviTia plugin's preferences, which hold angle,
 * cylinder count, first and last line, and the run switch. Each setter writes into model.pref
 * first and then notifies subscribers with the new value. Events from the plugin's listener3 are
 * forwarded to the same subscribers. First and last line are also kept as positions scaled by the
 * timebase offset, so that the line indexes can be recomputed when the timebase scale changes. A
 * single shared instance is created through obtain.
 */
package app.scope.control

import app.chart.Publisher
import app.either.BooleanConsumer
import app.math.IndexRange
import app.torvitia.TorviTiaAction
import app.scope.util.timebaseOffset
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.vds.launch.scope.ScopeManager

class HorizontalControl : Publisher<TorviTiaAction>() {
    private val model = ScopeManager.vdsInstrument.pluginManager.torviTiaPlugin
    private val scopeModel = ScopeManager.scopeInstrument
    /**
     * These hold line indexes multiplied by the timebase offset in effect when setPositions ran,
     * not line indexes.
     */
    private var startPosition = 0L
    private var endPosition = 0L


    init {
        // Seeds the scaled positions from the current first and last line.
        setPositions(offsetValue, scaleValue)
        model.listener3 = BooleanConsumer { action -> notifySubscribers(action) }
        scopeModel.openDisplay { op ->
            // Recompute the line indexes from the stored positions when the timebase scale changes
            if (op.type == AcquisitionChangeType.Scale) {
                // Example: firstLine 10 with offset 100 stores 1000; after the scale changes the
                // offset to 50, the new first line is 1000 / 50 = 20. The division is on Long
                // values, so any remainder is dropped.
                val startVal = startPosition / scopeModel.timebase.timebaseOffset
                val endVal = endPosition / scopeModel.timebase.timebaseOffset
                setOffsetValue(startVal.toInt())
                setScaleValue(endVal.toInt())
            }
        }
    }

    val startValue: Int
        get() = model.pref.angle
    val startUnit: IndexRange
        get() = model.pref.lineRange
    val endValue: Int
        get() = model.pref.cylinderNum
    val endUnit: IndexRange
        get() = model.pref.cylinderRange
    val offsetValue: Int
        get() = model.pref.firstLine
    val scaleValue: Int
        get() = model.pref.lastLine
    /**
     * Each assignment publishes an EnabledAction, even when the value is unchanged.
     */
    var isEnabled = false
        set(value) {
            field = value
            notifySubscribers(TorviTiaAction.EnabledAction(value))
        }

    val isRunning: Boolean
        get() = model.isSwitchEnabled()
    fun setPositions(startPosition: Int, endPosition: Int) {
        this.startPosition = startPosition * scopeModel.timebase.timebaseOffset
        this.endPosition = endPosition * scopeModel.timebase.timebaseOffset
    }

    fun setStartValue(value: Int) {
        model.pref.angle = value

        notifySubscribers(TorviTiaAction.AngleAction(value))
    }

    fun setEndValue(value: Int) {
        model.pref.cylinderNum = value
        notifySubscribers(TorviTiaAction.CylinderNumAction(value))
    }

    fun setOffsetValue(start: Int) {
        model.pref.firstLine = start
        notifySubscribers(TorviTiaAction.FirstLineAction(model.pref.firstLine))
    }

    /**
     * Subtracts interval from firstLine and publishes the resulting value, not the interval.
     */
    fun decreaseOffset(interval: Int) {
        model.pref.firstLine -= interval
        notifySubscribers(TorviTiaAction.FirstLineAction(model.pref.firstLine))
    }

    fun setScaleValue(end: Int) {
        model.pref.lastLine = end
        notifySubscribers(TorviTiaAction.LastLineAction(model.pref.lastLine))
    }

    fun decreaseScale(interval: Int) {
        model.pref.lastLine -= interval
        notifySubscribers(TorviTiaAction.LastLineAction(model.pref.lastLine))
    }

    fun setRunning(isRunning: Boolean) {
        model.setSwitchEnabled(isRunning)
        notifySubscribers(TorviTiaAction.SwitchAction(isRunning))
    }
    companion object {
        /**
         * Created on the first read of obtain and returned on every later read.
         */
        private var instance: HorizontalControl? = null

        val obtain: HorizontalControl
            get() {
                if (instance == null) instance = HorizontalControl()
                return instance!!
            }
    }


}
