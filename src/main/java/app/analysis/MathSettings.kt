/*
 * Holds display settings built from the default ScopeOption's timebase scales and MATH_VOLT_BASE:
 * two indices, an offset, a unit suffix, and a horizontal position counted in steps. A step is the
 * selected scale value divided by the option's horizontalPixelPerGrid. moveHorizontal sets
 * timeBase to position times that step. A scale change keeps timeBase and recomputes position
 * under the new step. The nested Builder keeps horizontalIndex inside range and derives whichever
 * of position and timeBase it was not given.
 */
package app.analysis

import app.scope.util.timebaseLabel
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.TimePerGrid
import com.brinodex.plugin.math.MATH_VOLT_BASE
import com.brinodex.util.NumberUtils
import com.brinodex.util.units.PrecisionType
import units.formatValue
import units.picoSecondUnits

class MathSettings : AbstractSettings() {

    companion object {
        private val scopeOptions = ScopeOption.defaultOption
        private val horizontalOptions = scopeOptions.timebaseScales
        private val voltBases = MATH_VOLT_BASE.values()
        private val RANGE_LIMIT = LongRange(Long.MIN_VALUE, Long.MAX_VALUE)
    }

    override var verticalIndex = 25
        private set
    var offset = 0
        private set

    override var horizontalIndex = 20
        private set

    var position = 0L
        private set

    var timeBase = 0L
        private set

    var unit = "?"
        private set

    /**
     * These are the allowed horizontalIndex values; the horizontal step methods never move outside
     * them.
     */
    private var range: IntRange = horizontalOptions.indices

    private val verticalValues = voltBases.map(MATH_VOLT_BASE::value)
    private val horizontalValues = horizontalOptions.map(TimePerGrid::valuePs)

    /**
     * Uses integer division: a scale value of 1,000,000 with horizontalPixelPerGrid 50 gives a
     * step of 20,000, and any remainder is dropped.
     */
    val currentStep get() = selectedHorizontalValue / scopeOptions.horizontalPixelPerGrid
    val selectedHorizontalValue get() = horizontalValueAt(horizontalIndex)
    val verticalValueList: List<Double> get() = verticalValues
    val horizontalValueList: List<Long> get() = horizontalValues

    /**
     * Lets build() compute the step for a chosen index.
     */
    private fun stepAt(i: Int) = horizontalValueAt(i) / scopeOptions.horizontalPixelPerGrid
    private fun horizontalValueAt(i: Int) = horizontalValues[i]
    /**
     * Limits position so that the product position times currentStep in moveHorizontal stays
     * inside the Long range.
     */
    private fun clampToRange(l: Long) = NumberUtils.clampLong(
        l, RANGE_LIMIT.first / currentStep,
        RANGE_LIMIT.last / currentStep
    )

    private fun clampIndex(i: Int) = NumberUtils.clampInt(i, Int.MIN_VALUE, Int.MAX_VALUE)

    private fun recalculate() {
        // Converts the kept timeBase into steps of the new scale: timeBase 1,000,000 is position
        // 50 at step 20,000 and position 100 at step 10,000.
        position = clampToRange(timeBase / currentStep)
        listener?.positionChanged()
    }

    fun setTimeBase(h: Long) {
        timeBase = h
    }


    /**
     * Steps to the next higher index, the opposite direction from FftSettings.horizontalDown; the
     * index moves before recalculate so that the new step is used.
     */
    override fun horizontalDown() {
        if (horizontalIndex + 1 !in range) return

        horizontalIndex++
        recalculate()
        listener?.indexChanged()
    }


    /**
     * Here up lowers the volt base index and down raises it.
     */
    override fun verticalUp() {
        if (verticalIndex == 0) return
        verticalIndex--
        listener?.verticalIndexChanged()
    }

    /**
     * Steps to the next lower index, bounded by range, with the same call order as horizontalDown.
     */
    override fun horizontalUp() {
        if (horizontalIndex - 1 !in range) return
        horizontalIndex--
        recalculate()
        listener?.indexChanged()
    }

    override fun verticalDown() {
        if (verticalIndex + 1 !in verticalValues.indices) return
        verticalIndex++
        listener?.verticalIndexChanged()
    }

    override val timeBaseLabel
        get() = picoSecondUnits.formatValue(
            timeBase,
            PrecisionType.Minimalism, 4, 4
        ).let { it.value + it.unit }

    override val horizontalLabel get() = horizontalOptions[horizontalIndex].timebaseLabel

    override val verticalLabel: String
        get() {
            // Takes the option text and appends the unit suffix directly; an index outside the
            // enum throws from the array access.
            return MATH_VOLT_BASE.values()[verticalIndex].str + unit
        }

    /**
     * Moves position by delta steps and then rebuilds timeBase from it, so after this call
     * timeBase is a multiple of currentStep; position 50 with delta 3 at step 20,000 gives
     * 1,060,000.
     */
    override fun moveHorizontal(delta: Int) {
        position = clampToRange(position + delta)
        timeBase = position * currentStep
        listener?.positionChanged()
    }

    override fun moveOffset(delta: Int) {
        offset = clampIndex(offset + delta)
        listener?.offsetChanged()
    }

    /**
     * Uses the same defaults as FftSettings.Builder: the last options, the full range, and 100 as
     * the fallback position.
     */
    class Builder {
        private var verticalIndex = voltBases.lastIndex
        private var offset = 0
        private var unit = "?"
        private var horizontalIndex = horizontalOptions.lastIndex
        private var defaultTimeBase = 100L
        private var range = horizontalOptions.indices
        private var timeBase: Long? = null

        fun build(): MathSettings = MathSettings().also { settings ->
            if (horizontalIndex !in range) {
                horizontalIndex = range.last
            }
            settings.verticalIndex = verticalIndex
            settings.offset = offset
            settings.unit = unit
            settings.horizontalIndex = horizontalIndex
            settings.range = range
            // With a given time base, position is the time base divided by the step; without one,
            // position is 100 steps and timeBase is 100 times the step, for example 2,000,000 at
            // step 20,000.
            if (timeBase != null) {
                settings.setTimeBase(timeBase!!)
                settings.position = timeBase!! / settings.stepAt(horizontalIndex)
            } else {
                settings.position = defaultTimeBase
                settings.setTimeBase(defaultTimeBase * settings.stepAt(horizontalIndex))
            }
        }

        fun setTimeBase(l: Long) = apply {
            timeBase = l
        }

        fun setHorizontalIndex(horizontalIndex: Int) = apply {
            this.horizontalIndex = horizontalIndex
        }

        /**
         * Keeps the previous range when the new one is reversed or out of bounds.
         */
        fun setRange(range: IntRange) = apply {
            if (range.last < range.first) return@apply
            if (range.first !in horizontalOptions.indices || range.last !in horizontalOptions.indices) return@apply
            this.range = range
        }

        fun setOffset(offset: Int) = apply {
            this.offset = offset
        }

        fun setVerticalIndex(verticalIndex: Int) = apply {
            this.verticalIndex = verticalIndex
        }

        fun setUnit(unit: String) = apply {
            this.unit = unit
        }
    }
}
