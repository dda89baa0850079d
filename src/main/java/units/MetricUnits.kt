/*
 * Builds seven-entry prefix tables around a base symbol and picks a unit for a value. Keys must
 * run from 0 to size-1 with rising ratios, because indexOfUnit scans downward and takes the first
 * entry that fits.
 */
package units

import com.brinodex.util.NumberUtils.millisToNanos
import com.brinodex.util.NumberUtils.secondsToMillis
import com.brinodex.util.NumberUtils.secondsToNanos
import com.brinodex.util.NumberUtils.secondsToPicos
import kotlin.math.abs

/**
 * Index 0 has ratio 1, so inputs are counted in pico units of the base symbol.
 */
fun picoToMegaUnits(baseUnit: String): Map<Int, UnitCell> = mapOf(
  Pair(0, UnitCell("p$baseUnit", 1L)),
  Pair(1, UnitCell("n$baseUnit", secondsToMillis(1L))),
  Pair(2, UnitCell("u$baseUnit", millisToNanos(1L))),
  Pair(3, UnitCell("m$baseUnit", secondsToNanos(1L))),
  Pair(4, UnitCell(baseUnit, secondsToPicos(1L))),
  Pair(5, UnitCell("k$baseUnit", secondsToPicos(1_000L))),
  Pair(6, UnitCell("M$baseUnit", secondsToPicos(1_000_000L)))
)

fun nanoToGigaUnits(baseUnit: String): Map<Int, UnitCell> = mapOf(
  Pair(0, UnitCell("n$baseUnit", 1L)),
  Pair(1, UnitCell("u$baseUnit", secondsToMillis(1L))),
  Pair(2, UnitCell("m$baseUnit", millisToNanos(1L))),
  Pair(3, UnitCell(baseUnit, secondsToNanos(1L))),
  Pair(4, UnitCell("k$baseUnit", secondsToPicos(1L))),
  Pair(5, UnitCell("M$baseUnit", secondsToPicos(1_000L))),
  Pair(6, UnitCell("G$baseUnit", secondsToPicos(1_000_000L)))
)

// Index of the largest unit whose ratio does not exceed |value|
fun Map<Int, UnitCell>.indexOfUnit(value: Long, default: Int): Int = when {
  // Zero fits no unit, so the caller's default is returned, or -1 for an empty table.
  value == 0L -> when {
    isEmpty() -> -1
    else -> default
  }
  else -> (size - 1 downTo 0).find { get(it)?.let { cell -> cell.unitRatio <= abs(value) } == true }
    ?: when {
      isEmpty() -> -1
      else -> 0
    }
}
