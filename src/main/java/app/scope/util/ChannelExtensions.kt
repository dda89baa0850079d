/*
 * Derives a probe channel's scale values, labels and clamps from scopeSettings.voltGearScales;
 * range selects the active entry, and several values are scaled by displayValue and
 * verticalPixelPerGrid.
 */
package app.scope.util

import com.brinodex.instr.scope.VoltagePerGrid
import com.brinodex.util.NumberUtils
import scope.core.ProbeChannel
import units.VoltageFormat

/**
 * Label text is the formatted value followed directly by the unit's name, with no separator.
 */
fun VoltagePerGrid.getVoltageLabel(channel: ProbeChannel): String =
    VoltageFormat.formatValue(
        this.valueUv * 1E6 * channel.displayValue,
    ) +
        channel.unit.name

val ProbeChannel.voltagePerDiv: Double
    get() = (scaledVoltage * displayValue) / scopeSettings.verticalPixelPerGrid

/**
 * Same quotient as voltagePerDiv, truncated toward zero by toLong.
 */
val ProbeChannel.voltagePerDivLong: Long
    get() = ((scaledVoltage * displayValue) / scopeSettings.verticalPixelPerGrid).toLong()

/**
 * Converts both operands to Double before dividing, so no integer division can occur.
 */
val ProbeChannel.voltagePerDivRaw: Double
    get() = (scaledVoltage * displayValue).toDouble() / scopeSettings.verticalPixelPerGrid.toDouble()

val ProbeChannel.voltageVoltScale: Float
    get() = voltageScaleEntry.halfMaxOffsetGrid * scopeSettings.verticalPixelPerGrid

val ProbeChannel.channelLabel2: String
    get() = "CH${this.probeIndex + 1}"

val ProbeChannel.voltageLabels: List<String>
    get() = scopeSettings.voltGearScales.map { it.getVoltageLabel(this) }

/**
 * index is used directly, so it must lie within voltGearScales; clampIndex can bound it first.
 */
fun ProbeChannel.getVoltageValue(index: Int): Double =
    (
        scopeSettings.voltGearScales[index]
            .valueUv * 1_000_000 * displayValue
    )

fun ProbeChannel.getVoltageLabel(index: Int = range): String {
    return scopeSettings.voltGearScales[index].getVoltageLabel(this)
}

private val ProbeChannel.scaledVoltage: Long
    get() = this.voltageScaleEntry.valueUv * 1_000_000

val ProbeChannel.voltageScaleEntry: VoltagePerGrid
    get() = scopeSettings.voltGearScales[this.range]

/**
 * limit is voltageVoltScale truncated to Int, e.g. 4 half-max grids at 25 pixels give bounds of
 * -100 and 100 passed to clampInt.
 */
fun ProbeChannel.clampOffset(offset: Int): Int {
    val limit = this.voltageVoltScale.toInt()
    return NumberUtils.clampInt(offset, -limit, limit)
}

fun ProbeChannel.clampIndex(index: Int): Int {
    return NumberUtils.clampInt(index, 0, scopeSettings.voltGearScales.size - 1)
}

val ProbeChannel.offsetVolts: Double
    get() = this.channelIndex * this.scaledVoltage * this.displayValue / scopeSettings.verticalPixelPerGrid
