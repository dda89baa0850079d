/*
 * Holds the amplitude smoothing settings that ChannelMeasurements passes to the vertical measurer,
 * with equality over the three constructor values.
 */
package com.brinodex.measure

class MeasureCustomConfig(val ampSmoothForBandwidth: Boolean, val ampSmoothExtend: Int, val ampSmoothGroupNum: Int) {
    /**
     * Derived last group index, for example 5 + 3 - 1 = 7 for the defaults. It is left out of
     * equals and hashCode because it follows from the other two values.
     */
    val ampSmoothGroupEnd = ampSmoothGroupNum + ampSmoothExtend - 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeasureCustomConfig) return false

        if (ampSmoothForBandwidth != other.ampSmoothForBandwidth) return false
        if (ampSmoothExtend != other.ampSmoothExtend) return false
        if (ampSmoothGroupNum != other.ampSmoothGroupNum) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (ampSmoothForBandwidth) 1 else 0
        result = 31 * result + ampSmoothExtend
        result = 31 * result + ampSmoothGroupNum
        return result
    }

    override fun toString(): String {
        return "MeasureCustomConfig(ampSmoothForBandwidth=$ampSmoothForBandwidth, ampSmoothExtend=$ampSmoothExtend, ampSmoothGroupNum=$ampSmoothGroupNum)"
    }
}
