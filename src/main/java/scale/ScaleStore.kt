/*
 * Lazily builds one shared store over the scope instrument's timebase; its properties read and
 * write that timebase directly and keep no copy.
 */
package scale

import app.chart.Publisher
import app.scope.util.getTimebaseLabel
import app.scope.util.timebaseLabels
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

/**
 * The time/div of the main (normalIndex) and the zoom (zoomIndex) timebase with their labels;
 * republishes each acquisition change type of the scope.
 */
class ScaleStore private constructor() : Publisher<AcquisitionChangeType>() {
    /**
     * A getter, so each access asks ScopeManager for the current instrument.
     */
    private val timebase get() = ScopeManager.scopeInstrument.timebase

    /**
     * Runs once, when getInstance first builds the store, so the display subscription is opened a
     * single time.
     */
    init {
        ScopeManager.scopeInstrument.openDisplay { notifySubscribers(it.type) }
    }

    fun getScaleLabels(): List<String> = timebase.timebaseLabels

    var normalIndex: Int
        get() = timebase.channelCount
        set(value) = timebase.setDivisions(value)

    var zoomIndex: Int
        get() = timebase.timebase.position
        set(value) {
            timebase.timebase.position = value
        }

    /**
     * GraphMode.Normal labels normalIndex; every other mode labels zoomIndex.
     */
    val currentLabel: String
        get() = timebase.getTimebaseLabel(if (RuntimeConfig.graphMode == GraphMode.Normal) normalIndex else zoomIndex)

    companion object ScaleStoreHolder {
        private val store by lazy { ScaleStore() }

        fun getInstance() = store
    }
}
