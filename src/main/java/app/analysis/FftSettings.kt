/*
 * Holds FFT display settings: indices into the horizontal and vertical option enums, an offset,
 * and a horizontal position that mirrors timeBase one to one. Horizontal steps move only inside
 * range, and vertical steps stop at index zero and at the last vertical option. After each change
 * the matching callback on listener fires when listener is non-null. Position is clamped to
 * Long.MIN_VALUE and Long.MAX_VALUE divided by the selected step. The nested Builder creates
 * instances and writes the private setters directly.
 */
package app.analysis

import com.brinodex.plugin.fft.FFT_HORIZONTAL
import com.brinodex.plugin.fft.FFT_VERTICAL_DB
import com.brinodex.util.NumberUtils
import com.brinodex.util.units.PrecisionType
import units.formatValue
import units.picoSecondUnits

class FftSettings : FftBaseSettings() {
    companion object {
        private val HORIZONTAL_OPTIONS = FFT_HORIZONTAL.values()
        private val VERTICAL_OPTIONS = FFT_VERTICAL_DB.values()
        private val RANGE_LIMIT = LongRange(Long.MIN_VALUE, Long.MAX_VALUE)
    }

    override var verticalIndex = 0
        private set
    var offset = 0
        private set

    override var horizontalIndex = 0
        private set

    var position = 0L
        private set

    /**
     * These are the allowed horizontalIndex values; only Builder.setRange narrows them, and the
     * horizontal step methods refuse to leave them.
     */
    private var range = HORIZONTAL_OPTIONS.indices
    private var unit: String? = null

    var timeBase = 0L
        private set

    private val verticalValues = VERTICAL_OPTIONS.map(FFT_VERTICAL_DB::value)
    /**
     * Holds each option's value as a Long; the entry at horizontalIndex is both
     * selectedHorizontalValue and horizontalStep.
     */
    private val horizontalValues = HORIZONTAL_OPTIONS.map { it.value.toLong() }

    val selectedHorizontalValue get() = horizontalValues[horizontalIndex]
    val verticalValueList: List<Double> get() = verticalValues
    val horizontalValueList: List<Long> get() = horizontalValues
    val horizontalStep get() = selectedHorizontalValue

    fun setTimeBase(h: Long) {
        timeBase = h
    }

    /**
     * The bounds are RANGE_LIMIT's ends divided by the current step and truncated toward zero, so
     * a step of 1000 holds a value within -9223372036854775..9223372036854775.
     */
    private fun clampToRange(l: Long) = NumberUtils.clampLong(
        l, RANGE_LIMIT.first / horizontalStep,
        RANGE_LIMIT.last / horizontalStep
    )

    private fun clampIndex(i: Int) = NumberUtils.clampInt(i, Int.MIN_VALUE, Int.MAX_VALUE)

    private fun recalculate() {
        // timeBase holds the position unscaled, so a new step keeps it.
        position = clampToRange(timeBase)
        listener?.positionChanged()
    }

    /**
     * Moves to the previous horizontal option. The index changes before recalculate so that the
     * clamp uses the new step, which is why positionChanged fires before indexChanged.
     */
    override fun horizontalDown() {
        if (horizontalIndex - 1 !in range) return
        horizontalIndex--
        recalculate()
        listener?.indexChanged()
    }


    /**
     * The upper bound comes from verticalValues, not from range, so every vertical option can be
     * reached.
     */
    override fun verticalUp() {
        if (verticalIndex + 1 !in verticalValues.indices) return
        verticalIndex++
        listener?.verticalIndexChanged()
    }

    /**
     * Moves to the next horizontal option, with the same order of index update, recalculate and
     * listener calls as horizontalDown.
     */
    override fun horizontalUp() {
        if (horizontalIndex + 1 !in range) return
        horizontalIndex++
        recalculate()
        listener?.indexChanged()
    }

    override fun verticalDown() {
        if (verticalIndex == 0) return
        verticalIndex--
        listener?.verticalIndexChanged()
    }

    /**
     * Formats the unscaled timeBase with the picosecond unit set and joins the number and its unit
     * with no separator.
     */
    override val timeBaseLabel
        get() = picoSecondUnits.formatValue(
            timeBase,
            PrecisionType.Minimalism, 4, 4
        ).let { it.value + it.unit }

    override val horizontalLabel get() = HORIZONTAL_OPTIONS[horizontalIndex].str

    override val verticalLabel: String
        get() {
            // Fall back to the last option when the index is out of range
            if (verticalIndex >= VERTICAL_OPTIONS.size) {
                // Reading the label can therefore change verticalIndex itself, and it does so
                // without notifying the listener.
                verticalIndex = VERTICAL_OPTIONS.lastIndex
            }
            return VERTICAL_OPTIONS[verticalIndex].str
        }

    /**
     * Shifts position by delta through clampToRange and then copies it into timeBase, so a later
     * recalculate gives back the same position; for example, position 100 with delta -30 leaves
     * both at 70.
     */
    override fun moveHorizontal(delta: Int) {
        println("moveHorizontalOffset $delta   $horizontalStep ")
        position = clampToRange(position + delta)
        // timeBase takes the position unscaled, as the builder and the reference's offset read it.
        timeBase = position
        listener?.positionChanged()
    }

    /**
     * After building, the offset changes only here; listeners get offsetChanged but no position
     * event.
     */
    override fun moveOffset(delta: Int) {
        offset = clampIndex(offset + delta)
        listener?.offsetChanged()
    }

    /**
     * Collects settings before an FftSettings exists; the defaults pick the last horizontal and
     * vertical options, the full option range and a time base of 100.
     */
    class Builder {
        private var verticalIndex = VERTICAL_OPTIONS.lastIndex
        private var offset = 0
        private var unit = "?"
        private var horizontalIndex = HORIZONTAL_OPTIONS.lastIndex
        private var defaultTimeBase = 100L
        private var range = HORIZONTAL_OPTIONS.indices
        private var timeBase: Long? = null

        /**
         * Copies each field into the new instance through its private setters; horizontalIndex is
         * copied as given and is not checked against range.
         */
        fun build(): FftSettings = FftSettings().also { settings ->
            settings.verticalIndex = verticalIndex
            settings.offset = offset
            settings.unit = unit
            settings.horizontalIndex = horizontalIndex
            settings.range = range
            // An explicit time base sets both timeBase and position to it; otherwise both get
            // defaultTimeBase, so the two start equal.
            if (timeBase != null) {
                settings.setTimeBase(timeBase!!)
                settings.position = timeBase!!
            } else {
                settings.position = defaultTimeBase
                settings.setTimeBase(defaultTimeBase)
            }
        }

        fun setTimeBase(l: Long) = apply {
            timeBase = l
        }

        fun setHorizontalIndex(horizontalIndex: Int) = apply {
            this.horizontalIndex = horizontalIndex
        }

        /**
         * Keeps the previous range when the new one is invalid: 5..2 is reversed, and an end
         * outside HORIZONTAL_OPTIONS.indices is refused as well.
         */
        fun setRange(range: IntRange) = apply {
            if (range.last < range.first) return@apply
            if (range.first !in HORIZONTAL_OPTIONS.indices || range.last !in HORIZONTAL_OPTIONS.indices) return@apply
            this.range = range
        }

        fun setOffset(offset: Int) = apply {
            this.offset = offset
        }

        fun setVerticalIndex(verticalIndex: Int) = apply {
            this.verticalIndex = verticalIndex
        }

        /**
         * build() stores this value into the settings' private unit field.
         */
        fun setUnit(unit: String) = apply {
            this.unit = unit
        }
    }
}
