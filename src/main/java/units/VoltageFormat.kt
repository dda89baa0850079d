package units

import com.brinodex.util.units.PrecisionType

/**
 * Formats a voltage given in pV with its metric prefix and no unit, e.g. 5E11 gives "500m".
 */
object VoltageFormat {
    private val prefixes = picoToMegaUnits("")

    fun formatValue(pv: Double): String =
        prefixes.formatValue(Math.round(pv), PrecisionType.Minimalism, 4, 4).let { it.value + it.unit }
}
