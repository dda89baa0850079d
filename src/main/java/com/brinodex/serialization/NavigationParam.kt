/*
 * Serializable timebase state that implements TimebaseControl, where each JSON key differs from
 * the Kotlin property it fills, for example "scaleIndex" fills position and "offset" fills
 * memoryDepth. The delay accessors read and write memoryDepth, and calibration and recordLength
 * return fixed values. equals, hashCode and toString are written by hand over the seven
 * constructor properties only.
 */
package com.brinodex.serialization

import com.brinodex.instr.scope.TimebaseControl
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NavigationParam(
    @SerialName("scaleIndex")
    override var position: Int = 0,//X轴刻度索引
    @SerialName("scale_pS")
    override val triggerPosition: Long = 0,//X轴刻度值
    @SerialName("pixelTime_pS")
    override val timeBase: Long = 0,//一个横向单位像素的时间长度
    @SerialName("offset")
    override var memoryDepth: Long = 0,
    @SerialName("offsetTime")
    override var window: Long = 0,
    @SerialName("offsetTimeSave")
    open var offsetTimeSave: Long = 0,
    @SerialName("zoomRate")
    override val scale: Double = 0.0,//图形实际样本数 & 记录样本数的比例
) : TimebaseControl {

    /**
     * This field and zipRate are not part of equals, hashCode or toString, so two instances that
     * differ only in zipRateLimit or zipRate compare equal.
     */
    @SerialName("zipRateLimit")
    open var zipRateLimit: Double = 0.0

    @SerialName("zipRate")
    open var zipRate: Double = 0.0

    /**
     * The delay is stored in memoryDepth, so setDelay(500) makes getDelay() return 500 and changes
     * the "offset" value on serialization.
     */
    fun getDelay(): Long {
        return memoryDepth
    }

    override fun setDelay(delay: Long) {
        this.memoryDepth = delay
    }

    /**
     * Always the range 0..1, whatever the stored values.
     */
    override val calibration: LongRange get() = LongRange(0L, 1L)

    override val recordLength: Long get() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NavigationParam) return false

        if (position != other.position) return false
        if (triggerPosition != other.triggerPosition) return false
        if (timeBase != other.timeBase) return false
        if (memoryDepth != other.memoryDepth) return false
        if (window != other.window) return false
        if (offsetTimeSave != other.offsetTimeSave) return false
        if (scale != other.scale) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same properties that equals compares with a multiplier of 31, so equal
        // instances get equal hashes.
        var result = position
        result = 31 * result + triggerPosition.hashCode()
        result = 31 * result + timeBase.hashCode()
        result = 31 * result + memoryDepth.hashCode()
        result = 31 * result + window.hashCode()
        result = 31 * result + offsetTimeSave.hashCode()
        result = 31 * result + scale.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints serial names, not property names, next to each value.
        return "NavigationParam(scaleIndex=$position, scale_pS=$triggerPosition, pixelTime_pS=$timeBase, offset=$memoryDepth, offsetTime=$window, offsetTimeSave=$offsetTimeSave, zoomRate=$scale)"
    }
}
