package units

import com.brinodex.util.millisToNanos
import com.brinodex.util.secondsToMillis
import com.brinodex.util.secondsToNanos
import com.brinodex.util.secondsToPicos
import kotlin.math.abs

/**
 * Key order has to follow rising ratios, because indexOfUnit scans from the highest key down to 0.
 */
fun picoToMegaUnits(baseUnit: String): Map<Int, UnitCell> = mapOf(
  Pair(0, UnitCell("p$baseUnit", 1L)),
  Pair(1, UnitCell("n$baseUnit", 1L.secondsToMillis)),
  Pair(2, UnitCell("u$baseUnit", 1L.millisToNanos)),
  Pair(3, UnitCell("m$baseUnit", 1L.secondsToNanos)),
  Pair(4, UnitCell(baseUnit, 1L.secondsToPicos)),
  Pair(5, UnitCell("k$baseUnit", 1_000L.secondsToPicos)),
  Pair(6, UnitCell("M$baseUnit", 1_000_000L.secondsToPicos))
)

/**
 * Same layout as picoToMegaUnits but one step higher, so key 0, the nano unit, has ratio 1.
 */
fun nanoToGigaUnits(baseUnit: String): Map<Int, UnitCell> = mapOf(
  Pair(0, UnitCell("n$baseUnit", 1L)),
  Pair(1, UnitCell("u$baseUnit", 1L.secondsToMillis)),
  Pair(2, UnitCell("m$baseUnit", 1L.millisToNanos)),
  Pair(3, UnitCell(baseUnit, 1L.secondsToNanos)),
  Pair(4, UnitCell("k$baseUnit", 1L.secondsToPicos)),
  Pair(5, UnitCell("M$baseUnit", 1_000L.secondsToPicos)),
  Pair(6, UnitCell("G$baseUnit", 1_000_000L.secondsToPicos))
)

// Index of the largest unit whose ratio does not exceed |value|
fun Map<Int, UnitCell>.indexOfUnit(value: Long, default: Int): Int = when {
  // A zero value fits every unit, so the caller's default chooses one; an empty table has no index
  // to return.
  value == 0L -> when {
    isEmpty() -> -1
    else -> default
  }
  else -> (size - 1 downTo 0).find { get(it)?.let { cell -> cell.unitRatio <= abs(value) } == true }
    ?: when {
      // Values under the smallest ratio still get index 0.
      isEmpty() -> -1
      else -> 0
    }
}
