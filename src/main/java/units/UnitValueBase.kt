/*
 * Shared base that stores a raw Long and formats it through the precision-keyed unit table. Both
 * value and sign are derived from the constructor argument against defaultSampleRate, and format
 * turns sign into a "<" or ">" prefix.
 */
package units

import com.brinodex.util.NumberUtils
import com.brinodex.util.units.PrecisionType
import kotlin.math.absoluteValue

abstract class UnitValueBase(initialValue: Long) : UnitValue {
    var value: Long = NumberUtils.clampToOrderedRange(defaultSampleRate, initialValue)
        private set

    /**
     * sign keeps compareToRange's verdict on the unclamped input, which format turns into the
     * prefix.
     */
    private var sign = defaultSampleRate.compareToRange(initialValue)

    protected abstract val precision: Int

    override fun abs(): UnitValue {
        // The sign is flipped before value loses its own sign; this mutates and returns the same
        // object.
        if (value < 0) sign = -sign
        value = value.absoluteValue

        return this
    }

    override val symbol: String
        get() {
            return units[precision]?.unitStr ?: ""
        }

    val scaledValue: Double
        get() {
            // A missing entry falls back to ratio 1.0; with ratio 1000, raw 2500 gives 2.5.
            val ratio: Double = units[precision]?.unitRatio?.toDouble() ?: 1.0

            return value / ratio
        }

    open fun format(
        precisionType: PrecisionType,
        precisionDigits: Int,
        maxDigits: Int
    ): String {
        val strValue = units.formatValue(
            value,
            precisionType,
            precisionDigits,
            maxDigits
        ).let { it.value + it.unit }


        return when {
            sign < 0 -> "<$strValue"
            sign > 0 -> ">$strValue"
            else -> strValue
        }
    }

    override fun toString(): String {
        return format(PrecisionType.KeepValidNumbers, 4, 0)
    }
}
