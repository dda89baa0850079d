/*
 * Plain JUnit tests, with no Robolectric, of the units helpers. They cover formatValue through the
 * text helper, the value classes' clamping and toString, subtraction that checks units, and
 * conversion from period to frequency.
 */
package units

import com.brinodex.util.units.PrecisionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UnitsTest {
    /**
     * Joins the formatted value and its unit into one string; default is passed on as
     * formatValue's last argument.
     */
    private fun Map<Int, UnitCell>.text(v: Long, type: PrecisionType, digits: Int, default: Int = 0) =
        formatValue(v, type, digits, default).let { it.value + it.unit }

    @Test
    fun formattingPicksTheLargestUnitNotAboveTheValue() {
        // 1,500,000,000 ps is 1.5 ms, and ms is the largest unit that is not above the value.
        assertEquals("1.5ms", picoSecondUnits.text(1_500_000_000, PrecisionType.Minimalism, 4, 4))
        assertEquals("-20us", picoSecondUnits.text(-20_000_000, PrecisionType.Minimalism, 4, 4))
        // With KeepValidNumbers and 4 digits, trailing zeros are kept: 25,000 gives 2.500%.
        assertEquals("2.500%", percentUnits.text(25_000, PrecisionType.KeepValidNumbers, 4))
        // zero takes the default unit
        assertEquals("0s", picoSecondUnits.text(0, PrecisionType.Minimalism, 4, 4))
        assertEquals("0.000°", Temperature(0).toString())
        // one decimal, cut not rounded, digits grouped
        assertEquals("2.5us", DefaultUnitFormatter().format(2_590))
        assertEquals("12,345.6s", DefaultUnitFormatter().format(12_345_678_900_000))
    }

    @Test
    fun valuesOutsideTheRangeAreClampedAndMarked() {
        val huge = PicoSValue(Long.MAX_VALUE)
        // Long.MAX_VALUE is clamped to 10^18 ps, which is 10^6 s or 1 Ms, and the ">" marks the
        // clamp.
        assertEquals(1_000_000_000_000_000_000L, huge.value)
        assertEquals(">1.000Ms", huge.toString())
        // the minus sign counts as one of the four digits
        assertEquals("<-1.00Ms", PicoSValue(Long.MIN_VALUE).toString())
        // scaledValue is in seconds: 10^18 ps gives 1,000,000.
        assertEquals(1_000_000.0, huge.scaledValue, 0.0)
    }

    @Test
    fun subtractionNeedsMatchingUnits() {
        val diff = PicoVValue(5_000) minus PicoVValue(1_500)
        assertTrue(diff is PicoVValue)
        assertEquals(3_500L, (diff as PicoVValue).value)
        // a pico value is divided by 10 before a nano value is taken from it
        val scaled = Current(1_234) minus NanoAValue(100)
        assertEquals(23L, (scaled as NanoAValue).value)
        // Volts minus seconds has no common unit, so the result is EmptyValue.
        assertTrue(PicoVValue(1) minus PicoSValue(1) is EmptyValue)
    }

    @Test
    fun periodConvertsToFrequency() {
        // 2,000,000,000 ps is a 2 ms period, which gives 1 / 0.002 = 500 Hz.
        val f = PicoSValue(2_000_000_000).periodToFrequency()
        assertEquals(500.0, f.scaledValue, 1e-9)
        assertEquals("Hz", f.symbol)
    }
}
