package app.label

import com.brinodex.util.units.PrecisionType
import units.formatValue
import units.nanoToGigaUnits

object FrequencyLabel {
    private val sampleUnits = nanoToGigaUnits("Sa/s")

    /**
     * A sample rate in samples per second as a short label, e.g. 1e9 gives "1GSa/s".
     */
    fun getSimplifiedFrequencyLabel_sample(perSecond: Double): String =
        sampleUnits.formatValue(Math.round(perSecond * 1E9), PrecisionType.Minimalism, 4, 3).let { it.value + it.unit }
}
