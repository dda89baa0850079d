/*
 * Defines percent units keyed 0 to 2 whose smallest ratio is 10, so under KeepDecimalPlaces m%
 * shows at most one decimal.
 */
package units

import com.brinodex.util.NumberUtils.millisToNanos
import com.brinodex.util.NumberUtils.secondsToMillis

class PercentUnits {
  companion object provider {

    fun createUnits(): Map<Int, UnitCell> = mapOf(
      Pair(0, UnitCell("m%", 10L)),
      Pair(1, UnitCell("%", secondsToMillis(10L))),
      Pair(2, UnitCell("k%", millisToNanos(10L)))
    )
  }
}
