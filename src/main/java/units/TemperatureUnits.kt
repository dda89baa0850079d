/*
 * Three-step temperature unit table keyed 0 to 2, with ratios taken from NumberUtils; the map is
 * rebuilt on each read.
 */
package units

import com.brinodex.util.NumberUtils

class TemperatureUnits private constructor() {
    companion object {
        val units: Map<Int, UnitCell>
            get() = mapOf(
                0 to UnitCell("m°", 10L),
                1 to UnitCell("°", NumberUtils.secondsToMillis(10L)),
                2 to UnitCell("k°", NumberUtils.millisToNanos(10L))
            )
    }
}
