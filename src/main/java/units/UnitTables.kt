/*
 * Holds the shared unit tables and sample-rate ranges as top-level values. They are built once, in
 * declaration order, on first access to any of them. The value classes' units getters return these
 * same maps rather than rebuilding them.
 */
package units

import com.brinodex.util.NumberUtils.secondsToPicos
import com.brinodex.util.NumberUtils.symmetricDoubleRange
import com.brinodex.util.NumberUtils.symmetricLongRange

val picoVoltUnits = PicoScaleUnitsV.provider.createUnits()
val timeUnits = TimeUnits.units
val picoWattUnits = PicoScaleUnitsW.provider.createUnits()
val picoUUnits = PicoScaleUnitsU.provider.createUnits()
val nanoVoltUnits = NanoScaleUnitsV.provider.createUnits()
val nanoAmpUnits = NanoScaleUnitsA.provider.createUnits()
val nanoWattUnits = NanoScaleUnitsW.provider.createUnits()
val nanoUUnits = NanoScaleUnitsU.provider.createUnits()
val picoSecondUnits = PicoScaleUnitsS.provider.createUnits()
val frequencyUnits = FrequencyUnits.provider.createUnits()
val pixelUnits = PixelUnits.provider.createUnits()
private val phaseUnits = TemperatureUnits.units
val percentUnits = PercentUnits.provider.createUnits()
val degreeUnits = TemperatureUnits.units

/**
 * Built from secondsToPicos(8_000_000) as a Double; NanoVValue's Double constructor passes it to
 * clampToOrderedRange.
 */
val maxSampleRate = secondsToPicos(8_000_000L).toDouble().symmetricDoubleRange()
val defaultSampleRate = secondsToPicos(1_000_000L).symmetricLongRange()

// -1 below the range, 0 inside it, 1 above it
fun <T : Comparable<T>> ClosedRange<T>.compareToRange(value: T): Int = when {
  // For example, with range 0..10 the value -3 gives -1 and 11 gives 1; both ends count as inside.
  value < start -> -1
  value > endInclusive -> 1
  else -> 0
}
