/*
 * Supplies count prefixes keyed 0 to 3, each ratio 1000 times the one before.
 */
package units

class CountUnits {
  companion object provider {

    fun createUnits(): Map<Int, UnitCell> = mapOf(
      Pair(0, UnitCell("", 1L)),
      Pair(1, UnitCell("k", 1_000L)),
      Pair(2, UnitCell("M", 1_000_000L)),
      Pair(3, UnitCell("G", 1_000_000_000L))
    )
  }
}
