package units

import com.brinodex.util.units.PrecisionType

object TimebaseFormat {
    /**
     * A time per division in ms as a short label, e.g. 0.5 gives "500us".
     */
    fun getSimplifiedTimebaseLabel_mS_VDS(ms: Double): String =
        picoSecondUnits.formatValue(Math.round(ms * 1E9), PrecisionType.Minimalism, 4, 4).let { it.value + it.unit }
}
