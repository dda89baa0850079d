package format

import units.FrequencyValue
import units.PicoSValue

object ValueFormatter {
    /** [ps] is in picoseconds; 0 gives [zeroText]. */
    fun formatTime(ps: Long, zeroText: String = "0s"): String =
        if (ps == 0L) zeroText else PicoSValue(ps).toString()

    /** [mHz] is in millihertz; FrequencyValue counts microhertz. */
    fun formatFrequency(mHz: Long): String = FrequencyValue(mHz * 1000).toString()
}
