/*
 * Holds the horizontal acquisition state in private fields and exposes it through
 * HorizontalControl under the interface's names. The pixel offset and the picosecond offset are
 * kept in step through pixelTime. setDivisions recomputes the pixel offset from the kept time
 * offset, while setMemoryDepth and setOffset each set one offset and derive the other. All setters
 * except setGraphType and setAcquiring post an event through ScopeEvents after updating the state,
 * so listeners read the new values.
 */
package com.brinodex.impl.instr.scope

import app.math.RangePair
import app.scope.ScopeEvents
import com.brinodex.instr.scope.ADCBit
import com.brinodex.instr.scope.AcquisitionAverageTimes
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.AcquisitionType
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.NumberUtils
import com.brinodex.util.WaveGraphType

/**
 * The main horizontal settings of the instrument. channelCount is the timebase scale index,
 * divisionCount the memory depth index, memoryDepth the horizontal offset in pixels and
 * triggerPosition the same offset in picoseconds. Every change posts an AcquisitionChangeEvent.
 */
class AcquisitionImpl(private val scope: ScopeInstrument) : HorizontalControl {
    override val measurement: ScopeOption get() = scope.settings
    override val timebase = HorizontalController(measurement, this)

    /**
     * Timebase scale index, starting at 9; setDivisions keeps it inside timebaseScales.
     */
    private var scaleIndex = 9
    private var deepLenIndex = 0
    /**
     * Horizontal offset in pixels; offsetTime holds the same offset in picoseconds.
     */
    private var offset = 0L
    private var offsetTime = 0L
    private var running = true
    private var acquiring = false
    /**
     * Reported as timebaseScale and changed only by setSampleRate.
     */
    private var sampleRate = 0.0

    private var scaleMode = ScaleMode.Normal
    private var waveGraphType = WaveGraphType.Vector
    private var state = AcquisitionState.Auto
    override val acquisitionType = AcquisitionType.Normal
    override val averageTimes = AcquisitionAverageTimes.T4
    override val adcBit = ADCBit.b8

    val isZoomed get() = scale == ScaleMode.Navigation
    val isPeakDetect get() = acquisitionType == AcquisitionType.PeakDetect

    private fun post(type: AcquisitionChangeType) = ScopeEvents.post(AcquisitionChangeEvent(this, type))

    override val scale get() = scaleMode
    override val graphType get() = waveGraphType
    override val acquisitionState get() = state
    override val channelCount get() = scaleIndex
    override val divisionCount get() = deepLenIndex
    override val horizontalOffset get() = deepLenIndex
    override val memoryDepth get() = offset
    override val triggerPosition get() = offsetTime
    /**
     * Sample count of the selected memory depth entry; setPosition keeps deepLenIndex in range.
     */
    override val sampleCount get() = measurement.deepLens[deepLenIndex].value.toLong()
    override val timebaseScale get() = sampleRate
    override val isEnabled get() = running
    /**
     * Armed means the device last reported the Ready state.
     */
    override val isArmed get() = acquisitionState == AcquisitionState.Ready
    override val isAcquiring get() = acquiring
    override val isStopped get() = !running
    override val calibration: RangePair get() = timebase.calibration

    /**
     * Picoseconds per horizontal pixel. For example, 1_000_000 ps per grid with 50 pixels per grid
     * gives 20_000.
     */
    private val pixelTime get() = measurement.timebaseScales[scaleIndex].valuePs / measurement.horizontalPixelPerGrid

    /**
     * The time offset is kept and the pixel offset follows the new scale. At 20_000 ps per pixel,
     * 1_000_000 ps becomes 50 pixels.
     */
    override fun setDivisions(divisions: Int) {
        scaleIndex = convertScale(divisions, scale)
        offset = offsetTime / pixelTime
        post(AcquisitionChangeType.Scale)
    }

    override fun setPosition(value: Int) {
        // Out-of-range values are pinned to the first or last memory depth entry.
        deepLenIndex = NumberUtils.clampInt(value, 0, measurement.deepLens.size - 1)
        post(AcquisitionChangeType.DeepLen)
    }

    /**
     * Sets the pixel offset and derives the time offset from it. 50 pixels at 20_000 ps per pixel
     * give 1_000_000 ps.
     */
    override fun setMemoryDepth(value: Long) {
        offset = value
        offsetTime = value * pixelTime
        post(AcquisitionChangeType.Offset)
    }

    /**
     * Sets the time offset in picoseconds and derives the pixel offset, the inverse of
     * setMemoryDepth.
     */
    override fun setOffset(value: Long) {
        offsetTime = value
        offset = value / pixelTime
        post(AcquisitionChangeType.Offset)
    }

    override fun setScale(mode: ScaleMode) {
        scaleMode = mode
        post(AcquisitionChangeType.ScaleModeSwitch)
    }

    override fun setGraphType(graphType: WaveGraphType) {
        waveGraphType = graphType
    }

    /**
     * The mode is not used; the index is only clamped to the timebase scale table.
     */
    override fun convertScale(channel: Int, mode: ScaleMode) =
        NumberUtils.clampInt(channel, 0, measurement.timebaseScales.size - 1)

    override fun start() {
        running = true
        post(AcquisitionChangeType.Run)
    }

    override fun stop() {
        running = false
        post(AcquisitionChangeType.Stop)
    }

    /**
     * Same as start: sets running and posts Run.
     */
    override fun restart() = start()

    /**
     * Only stores the flag; no event is posted.
     */
    override fun setAcquiring(acquiring: Boolean) {
        this.acquiring = acquiring
    }

    fun setSampleRate(rate: Double) {
        sampleRate = rate
        post(AcquisitionChangeType.SampleRate)
    }

    fun setAcquisitionState(value: AcquisitionState) {
        state = value
        post(AcquisitionChangeType.State)
    }
}
