package units

import com.brinodex.util.millisToNanos
import com.brinodex.util.secondsToMillis

class PercentUnits {
  companion object provider {

    /**
     * The ratios start at 10, so one m% is ten stored counts.
     */
    fun createUnits(): Map<Int, UnitCell> = mapOf(
      Pair(0, UnitCell("m%", 10L)),
      Pair(1, UnitCell("%", 10L.secondsToMillis)),
      Pair(2, UnitCell("k%", 10L.millisToNanos))
    )
  }
}
