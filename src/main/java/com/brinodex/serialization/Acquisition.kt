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
 * Fixed serial name keeps encoded data tied to this string rather than to the Kotlin class name.
 */
@Serializable
@SerialName("com.brinodex.serialization.ScopeAcquisition")
class Acquisition(
    var deepLenIndex: Int = 0,
    var deepLenIndexSave: Int = deepLenIndex,
    var scaleIndex: Int = 9,
    var offset: Long = 0,
    var acquisitionType: AcquisitionType = AcquisitionType.Normal,
    private var adcBit: ADCBit = ADCBit.b8,
    private var averageTimes: AcquisitionAverageTimes = AcquisitionAverageTimes.T4,
    var scaleMode: ScaleMode = ScaleMode.Normal,
    val navigation: NavigationParam = NavigationParam(),
    var waveGraphType: WaveGraphType = WaveGraphType.Vector,
    val acquisitionState: AcquisitionState = AcquisitionState.Auto,
    var zipRate: Double = 0.0,
    var zipRateLimit: Double = 0.0,
    var offsetTimeSave: Long = 0L,
    var offsetTimeSaveOfScanRun: Long = 0L,
) : HorizontalControl {
    /**
     * The only path that sets option. Every property it doesn't take keeps the primary
     * constructor's default.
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
     * Not serialized, so a decoded instance always gets defaultOption(). Since equals compares it,
     * a decoded copy equals its source only when the source also used the default option.
     */
    @Transient
    private var option: ScopeOption = ScopeOption.defaultOption()
    override fun getMeasurement() = option


    override fun start() {
    }

    override fun stop() {
    }

    override fun restart() {
    }

    override fun getDivisionCount() = deepLenIndex
    override fun setPosition(i: Int) {
        deepLenIndex = i
    }

    override fun getHorizontalOffset() = deepLenIndexSave

    @Transient
    private val zipRateMax = 250.0

    override fun getTimebase(): NavigationParam = navigation


    /**
     * Always the fixed maximum, whatever zipRate or zipRateLimit hold.
     */
    override fun getTimebaseScale(): Double = zipRateMax


    override fun isAcquiring(): Boolean = zipEnabled

    override fun setAcquiring(status: Boolean) {

    }


    @Transient
    var offsetTime: Long = 0L
    @Transient
    private var zipEnabled: Boolean = false


    override fun getSampleCount(): Long {
        return 0
    }

    override fun getMemoryDepth() = offset

    override fun getAdcBit() = adcBit


    override fun getAverageTimes() = averageTimes


    override fun getScale(): ScaleMode = scaleMode

    override fun getChannelCount() = scaleIndex

    override fun setDivisions(i: Int) {
        this.scaleIndex = i
    }

    override fun convertScale(channel: Int, scale: ScaleMode): Int = 0


    override fun setScale(scale: ScaleMode) {
        this.scaleMode = scale
    }


    override fun getCalibration(): RangePair {
        return RangePair(0, 1)
    }


    /**
     * A value written here is what getTriggerPosition reads back. offset and offsetTimeSave are
     * left unchanged.
     */
    override fun setOffset(l: Long) {
        this.offsetTimeSaveOfScanRun = l
    }

    override fun getAcquisitionType2() = acquisitionType
    override fun setMemoryDepth(l: Long) {
        this.offset = l
    }

    override fun isEnabled(): Boolean = false

    override fun getTriggerPosition() = this.offsetTimeSaveOfScanRun
    override fun getAcquisitionState2() = this.acquisitionState
    override fun getGraphType() = this.waveGraphType

    override fun setGraphType(index: WaveGraphType) {
        this.waveGraphType = index
    }

    @Transient
    private val enable: Switch = Switch.On

    @Transient
    private var locked: Boolean = false
    override fun isStopped(): Boolean = locked

    /**
     * Equality covers option and the seven values the secondary constructor takes. scaleMode,
     * navigation, waveGraphType, acquisitionState, the zip rates and the offset-time fields never
     * affect it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Acquisition) return false
        if (getMeasurement() != other.getMeasurement()) return false
        if (getDivisionCount() != other.getDivisionCount()) return false
        if (getHorizontalOffset() != other.getHorizontalOffset()) return false
        if (getChannelCount() != other.getChannelCount()) return false
        if (getMemoryDepth() != other.getMemoryDepth()) return false
        if (getAcquisitionType2() != other.getAcquisitionType2()) return false
        if (getAdcBit() != other.getAdcBit()) return false
        if (getAverageTimes() != other.getAverageTimes()) return false
        return true
    }

    /**
     * Hashes exactly the fields equals compares, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = getMeasurement().hashCode()
        result = 31 * result + getDivisionCount()
        result = 31 * result + getHorizontalOffset()
        result = 31 * result + getChannelCount()
        result = 31 * result + getMemoryDepth().hashCode()
        result = 31 * result + getAcquisitionType2().hashCode()
        result = 31 * result + getAdcBit().hashCode()
        result = 31 * result + getAverageTimes().hashCode()
        return result
    }

    /**
     * Labels each value with its backing property name, not the getter it is read through.
     */
    override fun toString(): String {
        return "ScopeAcquisition(option=${getMeasurement()}, deepLenIndex=${getDivisionCount()}, deepLenIndexSave=${getHorizontalOffset()}, scaleIndex=${getChannelCount()}, offset=${getMemoryDepth()}, acquisitionType=${getAcquisitionType2()}, adcBit=${getAdcBit()}, averageTimes=${getAverageTimes()})"
    }


}
