/*
 * Holds an oscilloscope's acquisition settings as a kotlinx-serializable object and exposes them
 * through HorizontalControl by mapping each interface property onto one stored field. Reads and
 * writes go through matching pairs: divisionCount and setPosition use deepLenIndex, channelCount
 * and setDivisions use scaleIndex, memoryDepth and setMemoryDepth use offset, and triggerPosition
 * and setOffset use offsetTimeSaveOfScanRun. The @Transient fields are not serialized, so a
 * decoded instance starts them from their initializers. Equality, hashing and text output all rely
 * on the same subset of fields.
 */
package com.brinodex.serialization

import app.math.RangePair
import com.brinodex.instr.Switch
import com.brinodex.instr.scope.ADCBit
import com.brinodex.instr.scope.AcquisitionAverageTimes
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.AcquisitionType
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.WaveGraphType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The serial name is written in place of the class name in polymorphic data, so stored data only
 * decodes while this string stays unchanged.
 */
@Serializable
@SerialName("com.brinodex.serialization.ScopeAcquisition")
class Acquisition(
    var deepLenIndex: Int = 0,
    var deepLenIndexSave: Int = deepLenIndex,
    var scaleIndex: Int = 9,
    private var offset: Long = 0,
    override var acquisitionType: AcquisitionType = AcquisitionType.Normal,
    override var adcBit: ADCBit = ADCBit.b8,
    override var averageTimes: AcquisitionAverageTimes = AcquisitionAverageTimes.T4,
    var scaleMode: ScaleMode = ScaleMode.Normal,
    val navigation: NavigationParam = NavigationParam(),
    var waveGraphType: WaveGraphType = WaveGraphType.Vector,
    override val acquisitionState: AcquisitionState = AcquisitionState.Auto,
    var zipRate: Double = 0.0,
    var zipRateLimit: Double = 0.0,
    var offsetTimeSave: Long = 0L,
    var offsetTimeSaveOfScanRun: Long = 0L,
) : HorizontalControl {
    /**
     * Only this constructor sets option. All other primary parameters keep their defaults, and
     * because option is transient, a decoded copy falls back to ScopeOption.defaultOption.
     */
    constructor(
        option: ScopeOption,
        deepLenIndex: Int = 0,
        deepLenIndexSave: Int = deepLenIndex,
        scaleIndex: Int = 9,
        offset: Long = 0,
        acquisitionType: AcquisitionType = AcquisitionType.Normal,
        adcBit: ADCBit = ADCBit.b8,
        averageTimes: AcquisitionAverageTimes = AcquisitionAverageTimes.T4
    ) : this(
        deepLenIndex = deepLenIndex,
        deepLenIndexSave = deepLenIndexSave,
        scaleIndex = scaleIndex,
        offset = offset,
        acquisitionType = acquisitionType,
        adcBit = adcBit,
        averageTimes = averageTimes
    ) {
        this.option = option
    }


    /**
     * kotlinx.serialization requires an initializer on a transient property, and this value is
     * what measurement reports whenever no option was passed in.
     */
    @Transient
    private var option: ScopeOption = ScopeOption.defaultOption
    override val measurement get() = option


    override fun start() {
    }

    override fun stop() {
    }

    override fun restart() {
    }

    /**
     * divisionCount reads deepLenIndex, and setPosition writes that same field, so a value set
     * through one is seen through the other.
     */
    override val divisionCount get() = deepLenIndex
    override fun setPosition(i: Int) {
        deepLenIndex = i
    }

    override val horizontalOffset get() = deepLenIndexSave

    @Transient
    private val zipRateMax = 250.0

    override val timebase: NavigationParam get() = navigation


    /**
     * This always reports the constant 250.0 held in zipRateMax.
     */
    override val timebaseScale: Double get() = zipRateMax


    /**
     * This reads a transient flag that starts false both after construction and after decoding.
     */
    override val isAcquiring: Boolean get() = zipEnabled

    override fun setAcquiring(status: Boolean) {

    }


    @Transient
    var offsetTime: Long = 0L
    @Transient
    private var zipEnabled: Boolean = false


    override val sampleCount: Long get() = 0

    override val memoryDepth get() = offset





    override val scale: ScaleMode get() = scaleMode

    override val channelCount get() = scaleIndex

    override fun setDivisions(i: Int) {
        this.scaleIndex = i
    }

    override fun convertScale(channel: Int, scale: ScaleMode): Int = 0


    override fun setScale(scale: ScaleMode) {
        this.scaleMode = scale
    }


    override val calibration: RangePair get() = RangePair(0, 1)


    /**
     * setOffset writes offsetTimeSaveOfScanRun, which triggerPosition reads back. It leaves the
     * private offset field untouched, since setMemoryDepth writes that one.
     */
    override fun setOffset(l: Long) {
        this.offsetTimeSaveOfScanRun = l
    }

    override fun setMemoryDepth(l: Long) {
        this.offset = l
    }

    override val isEnabled: Boolean get() = false

    override val isArmed: Boolean get() = false

    override val triggerPosition get() = this.offsetTimeSaveOfScanRun
    override val graphType get() = this.waveGraphType

    override fun setGraphType(index: WaveGraphType) {
        this.waveGraphType = index
    }

    @Transient
    private val enable: Switch = Switch.On

    @Transient
    private var locked: Boolean = false
    override val isStopped: Boolean get() = locked

    /**
     * Only option, both depth indices, scaleIndex, offset and the three acquisition enums are
     * compared. Instances that differ only in scaleMode, navigation, waveGraphType, the zip rates
     * or the saved offset times are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Acquisition) return false
        if (measurement != other.measurement) return false
        if (divisionCount != other.divisionCount) return false
        if (horizontalOffset != other.horizontalOffset) return false
        if (channelCount != other.channelCount) return false
        if (memoryDepth != other.memoryDepth) return false
        if (acquisitionType != other.acquisitionType) return false
        if (adcBit != other.adcBit) return false
        if (averageTimes != other.averageTimes) return false
        return true
    }

    /**
     * This mixes exactly the fields that equals compares, using a multiplier of 31, so equal
     * objects always hash the same.
     */
    override fun hashCode(): Int {
        var result = measurement.hashCode()
        result = 31 * result + divisionCount
        result = 31 * result + horizontalOffset
        result = 31 * result + channelCount
        result = 31 * result + memoryDepth.hashCode()
        result = 31 * result + acquisitionType.hashCode()
        result = 31 * result + adcBit.hashCode()
        result = 31 * result + averageTimes.hashCode()
        return result
    }

    override fun toString(): String {
        // The labels use the stored field names and the ScopeAcquisition serial name, not the
        // interface property names.
        return "ScopeAcquisition(option=${measurement}, deepLenIndex=${divisionCount}, deepLenIndexSave=${horizontalOffset}, scaleIndex=${channelCount}, offset=${memoryDepth}, acquisitionType=${acquisitionType}, adcBit=${adcBit}, averageTimes=${averageTimes})"
    }


}
