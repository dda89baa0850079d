package units

import com.brinodex.util.millisToNanos
import com.brinodex.util.secondsToMillis
import com.brinodex.util.secondsToNanos
import com.brinodex.util.secondsToPicos

class FrequencyUnits {
  companion object provider {
    /**
     * uHz has ratio 1, so a stored frequency counts microhertz.
     */
    fun createUnits(): Map<Int, UnitCell> = mapOf(
      Pair(0, UnitCell("uHz", 1L)),
      Pair(1, UnitCell("mHz", 1L.secondsToMillis)),
      Pair(2, UnitCell("Hz", 1L.millisToNanos)),
      Pair(3, UnitCell("kHz", 1L.secondsToNanos)),
      Pair(4, UnitCell("MHz", 1L.secondsToPicos)),
      Pair(5, UnitCell("GHz", 1_000L.secondsToPicos))
    )
  }
}
