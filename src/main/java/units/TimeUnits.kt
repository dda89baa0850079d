/*
 * Time unit table keyed 0 to 3, from "ns" with ratio 1 up to "s", with the larger ratios taken
 * from NumberUtils conversions.
 */
package units

import com.brinodex.util.NumberUtils

class TimeUnits private constructor() {
    companion object {
        val units: Map<Int, UnitCell>
            get() = mapOf(
                0 to UnitCell("ns", 1),
                1 to UnitCell("us", NumberUtils.secondsToMillis(1L)),
                2 to UnitCell("ms", NumberUtils.millisToNanos(1L)),
                3 to UnitCell("s", NumberUtils.secondsToNanos(1L))
            )
    }
}
