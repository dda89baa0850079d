package app.analysis

import app.channel.ChannelAddHelper
import app.scope.util.timebaseLabel
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.TimePerGrid
import com.brinodex.instr.scope.VoltagePerGrid
import com.brinodex.util.NumberUtils
import com.brinodex.util.UnitType
import com.brinodex.util.units.PrecisionType
import units.formatValue
import units.picoSecondUnits

/**
 * Manages the scale, offset and position settings of the scope display.
 */
class Timebase : BaseSettings() {

    /**
     * Index of the current time scale step.
     */
    var timeIndex = 5
        private set
    override val verticalIndex get() = timeIndex

    /**
     * Offset in steps of [samplesPerDiv], used to scroll horizontally along the waveform.
     */
    private var offset: Long = 0x0L

    /**
     * Position index, clamped by the current scale factor.
     */
    private var positionIndex = 0x0

    /**
     * Index of the current sample rate step.
     */
    var rateIndex = 0x14
        private set
    override val horizontalIndex get() = rateIndex

    /**
     * Range of valid rate step indices.
     */
    private var indexRange = rateSteps.indices

    /**
     * Index of the current level scale (based on probe ratio).
     */
    var levelIndex = 0x0

    /**
     * Voltage unit type.
     */
    var unit = UnitType.V

    /**
     * Time position in picoseconds.
     */
    var position: Long = 0

    /**
     * Values of all time scale steps.
     */
    val timeValues: List<Long> = timeSteps.map { it.valueUv }

    /**
     * Values of all rate steps.
     */
    val rateValues: List<Long> = rateSteps.map { it.valuePs }

    /**
     * Returns the current time step value scaled by 1e6 and divided by the vertical pixels per grid.
     */
    val timeSeconds: Double
        get() = (timeValues[timeIndex].toDouble() * 0xF4240L.toDouble()) / scope.verticalPixelPerGrid

    /**
     * Returns the current rate divided by the horizontal pixels per grid.
     */
    val samplesPerDiv: Long
        get() = currentRate / scope.horizontalPixelPerGrid

    /**
     * Returns the level scale factor based on the selected probe ratio.
     */
    val levelScale: Double
        get() = scope.probes[levelIndex].toDouble()

    /**
     * Returns the value of the current rate step.
     */
    val currentRate: Long
        get() = rateValues[rateIndex]

    /**
     * Get the name of the current unit type.
     */
    val unitName: String
        get() = unit.name

    /** Gets the scale factor based on the current time step. */
    val scaleFactor: Float
        get() = timeSteps[timeIndex].halfMaxOffsetGrid * scope.verticalPixelPerGrid

    /** Calculates the duration value at the given index */
    private fun durationAt(i: Int): Long {
        // Same integer division as samplesPerDiv but for any index; a rate of 1000 over 50 pixels
        // gives 20.
        return rateValueAt(i) / scope.horizontalPixelPerGrid
    }

    /**
     * Returns the rate value at the given index.
     *
     * @param i The index
     * @return The rate value at index [i]
     */
    private fun rateValueAt(i: Int): Long {
        return rateValues[i]
    }

    /** Clamps the offset value to fit within valid sample range. */
    private fun clampOffset(offset: Long): Long {
        // fullRange spans every Long value, so these bounds keep offset times samplesPerDiv inside
        // Long; with 20 samples per division the offset stays within Long.MAX_VALUE / 20 either
        // way. A samplesPerDiv of 0 throws ArithmeticException here.
        val minIndex = fullRange.start / samplesPerDiv
        val maxIndex = fullRange.endInclusive / samplesPerDiv
        return NumberUtils.clampLong(offset, minIndex, maxIndex)
    }

    /** Clamps the position index offset within valid range. */
    private fun clampPositionIndex(offset: Int): Int {
        // toInt truncates toward zero, so a scale factor of 4.5 allows -4..4.
        val min = -scaleFactor.toInt()
        val max = scaleFactor.toInt()
        return NumberUtils.clampInt(offset, min, max)
    }

    /** Calculates the offset from the current time position. */
    private fun updateOffset() {
        // Position is kept and only the offset follows it, rounded toward zero; position 2050 with
        // 20 samples per division gives 102.
        offset = clampOffset(position / samplesPerDiv)
        listener?.positionChanged()
    }

    /** Clamps the position index to the current scale factor. */
    private fun updatePositionIndex() {
        positionIndex = clampPositionIndex(currentPositionIndex())
        listener?.offsetChanged()
    }

    /**
     * Steps only while the next index stays inside indexRange; at either end nothing changes and
     * no listener fires. The offset is recomputed because samplesPerDiv depends on the rate.
     */
    override fun horizontalUp() {
        if (rateIndex + 1 in indexRange) {
            rateIndex++
            updateOffset()
            listener?.indexChanged()
        }
    }

    /**
     * Bounded by the time steps, not by indexRange. scaleFactor depends on timeIndex, so the
     * position index is re-clamped before listeners hear of the change.
     */
    override fun verticalUp() {
        val maxCount = timeValues.size - 1
        if (timeIndex + 1 in 0..maxCount) {
            timeIndex++
            updatePositionIndex()
            listener?.verticalIndexChanged()
        }
    }

    override fun horizontalDown() {
        if (rateIndex - 1 in indexRange) {
            rateIndex--
            updateOffset()
            listener?.indexChanged()
        }
    }

    /**
     * Stepping down only needs the lower bound checked.
     */
    override fun verticalDown() {
        if (timeIndex == 0) return
        timeIndex--
        updatePositionIndex()
        listener?.verticalIndexChanged()
    }

    fun currentOffset(): Long {
        return offset
    }

    /**
     * Position is held in picoseconds, hence the pico-scale unit table.
     */
    override val timeBaseLabel: String get() {
        val formatted = picoSecondUnits.formatValue(
            position,
            PrecisionType.Minimalism,
            4,
            4
        )

        return "${formatted.value}${formatted.unit}"
    }

    override val horizontalLabel: String get() {
        return rateSteps[rateIndex].timebaseLabel
    }

    /**
     * Current position index.
     */
    fun currentPositionIndex(): Int {
        return positionIndex
    }

    override val verticalLabel: String get() {
        // Scaled by 1e6 and by the probe ratio selected by levelIndex.
        val value = timeSteps[timeIndex].valueUv.toDouble() * 1_000_000.0 * levelScale
        return ChannelAddHelper.format(value) + unitName
    }

    /**
     * Moves the offset and updates the position.
     */
    override fun moveHorizontal(i: Int) {
        // Position is rebuilt from the clamped offset, so it snaps to a multiple of samplesPerDiv.
        // Listeners are notified even when clamping leaves the offset unchanged.
        offset = clampOffset(currentOffset() + i)
        position = offset * samplesPerDiv
        listener?.positionChanged()
    }

    /**
     * Adjusts the position index of the timebase.
     */
    override fun moveOffset(i: Int) {
        // Listeners are notified even when clamping leaves the index unchanged.
        positionIndex = clampPositionIndex(currentPositionIndex() + i)
        listener?.offsetChanged()
    }

    /**
     * Builder class for constructing [Timebase] instances with validation.
     */
    class Builder {

        /**
         * Initial level index.
         */
        private var levelIndex = 0x0

        /**
         * Initial offset value.
         */
        private var offset: Long = 0x64

        /**
         * Index of the current position index.
         */
        private var positionIndex = 0x0

        /**
         * Index of the desired time scale step.
         */
        private var timeIndex = timeSteps.lastIndex

        /**
         * Initial rate index (defaults to the last available).
         */
        private var rateIndex = rateSteps.lastIndex

        /**
         * Valid range of rate step indices.
         */
        private var indexRange = rateSteps.indices

        /**
         * Initial unit type.
         */
        private var unit = UnitType.V

        /**
         * Initial time position.
         */
        private var position: Long? = null

        /**
         * Sets the position manually.
         *
         * @param value The new position.
         * @return This builder instance
         */
        fun withPosition(value: Long): Builder {
            this.position = value
            return this
        }

        /**
         * Sets the initial rate index.
         *
         * @param index The rate index to use
         * @return This builder instance
         */
        fun withRateIndex(index: Int): Builder {
            // Not checked here; build replaces an index outside indexRange.
            this.rateIndex = index
            return this
        }

        /**
         * Sets the allowed index range; an empty or out-of-bounds range is ignored.
         *
         * @param range The new range
         * @return This builder instance
         */
        fun withIndexRange(range: IntRange): Builder {
            // Rejects reversed ranges and any end outside the rate steps; the earlier range is
            // then kept.
            if (range.endInclusive < range.start ||
                range.start !in 0..rateSteps.size - 1 ||
                range.endInclusive !in 0..rateSteps.size - 1
            )
                return this

            this.indexRange = range
            return this
        }

        /**
         * Sets the initial level index.
         *
         * @param index The new level index
         * @return This builder instance
         */
        fun withLevelIndex(index: Int): Builder {
            this.levelIndex = index
            return this
        }

        /**
         * Sets the initial position index.
         *
         * @param index The new position index to use
         * @return This builder instance
         */
        fun withPositionIndex(index: Int): Builder {
            this.positionIndex = index
            return this
        }

        /**
         * Sets the initial time index.
         *
         * @param index The new time index
         * @return This builder instance
         */
        fun withTimeIndex(index: Int): Builder {
            // Stored as given; build does not clamp it, unlike rateIndex.
            this.timeIndex = index
            return this
        }

        /**
         * Sets the initial unit type.
         *
         * @param unitType The unit type to use
         * @return This builder instance
         */
        fun withUnit(unitType: UnitType): Builder {
            this.unit = unitType
            return this
        }

        /**
         * Builds and returns a [Timebase] instance using the configured parameters.
         */
        fun build(): Timebase {
            // Ensure rateIndex is within range.
            if (rateIndex !in indexRange)
                // Falls back to the top of the range rather than the nearest end, so an index
                // below the range also ends at endInclusive.
                rateIndex = indexRange.endInclusive

            // rateIndex is already inside indexRange here, and indexRange lies within the rate
            // steps, so durationAt below reads an existing step.
            val timebase = Timebase()
            timebase.timeIndex = timeIndex
            timebase.positionIndex = positionIndex
            timebase.unit = unit
            timebase.levelIndex = levelIndex
            timebase.rateIndex = rateIndex
            timebase.indexRange = indexRange

            // Use the given position if set
            position?.let {
                timebase.position = it
                // The offset is rounded toward zero and not passed through clampOffset; position
                // 2050 with duration 20 gives offset 102.
                timebase.offset = it / timebase.durationAt(rateIndex)
            } ?: run {
                // Otherwise calculate from the offset
                timebase.offset = offset
                // With the default offset of 100 and a duration of 20, the position becomes 2000.
                timebase.position = offset * timebase.durationAt(rateIndex)
            }

            return timebase
        }
    }

    companion object {

        /**
         * One shared ScopeOption instance backs every Timebase and the step tables below.
         */
        private val scope: ScopeOption = ScopeOption.defaultOption

        private val rateSteps: List<TimePerGrid> = scope.timebaseScales

        private val timeSteps: List<VoltagePerGrid> = scope.voltGearScales

        /**
         * Full valid range for offset.
         */
        private val fullRange = Long.MIN_VALUE..Long.MAX_VALUE
    }
}
