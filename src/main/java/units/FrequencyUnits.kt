/*
 * Builds the frequency table keyed 0 to 5. Index 0 has ratio 1 and the larger units take their
 * ratios from the NumberUtils converters. FrequencyValue reads the table through frequencyUnits in
 * UnitTables.
 */
package units

import com.brinodex.util.NumberUtils.millisToNanos
import com.brinodex.util.NumberUtils.secondsToMillis
import com.brinodex.util.NumberUtils.secondsToNanos
import com.brinodex.util.NumberUtils.secondsToPicos

class FrequencyUnits {
  companion object provider {
    fun createUnits(): Map<Int, UnitCell> = mapOf(
      Pair(0, UnitCell("uHz", 1L)),
      Pair(1, UnitCell("mHz", secondsToMillis(1L))),
      Pair(2, UnitCell("Hz", millisToNanos(1L))),
      Pair(3, UnitCell("kHz", secondsToNanos(1L))),
      Pair(4, UnitCell("MHz", secondsToPicos(1L))),
      Pair(5, UnitCell("GHz", secondsToPicos(1_000L)))
    )
  }
}
