/*
 * Checks the default option's timebase and volts/div tables: their lengths, their ends, the step
 * pattern, and the index lookups and ratios computed from them. This is a plain JUnit test with no
 * Android runtime.
 */
package com.brinodex.instr.scope

import com.brinodex.impl.instr.scope.indexOfTimeScale
import org.junit.Assert.assertEquals
import org.junit.Test

class ScaleTablesTest {
    private val option = ScopeOption.defaultOption

    @Test
    fun timebaseTableRunsFrom1nsTo1000sIn125Steps() {
        val ps = option.timebaseScales.map { it.valuePs }
        assertEquals(37, ps.size)
        assertEquals(1_000L, ps.first())
        assertEquals(1_000_000_000_000_000L, ps.last())
        // Each step is ×2 or ×2.5, giving 1-2-5 per decade. Twelve decades from 1 ns to 1000 s
        // gives 3 × 12 + 1 = 37 entries, with 1 us at index 9 and 1 ms at index 18.
        ps.zipWithNext().forEach { (a, b) -> assertEquals(true, b * 10 in listOf(a * 20, a * 25)) }
        assertEquals(18, option.indexOfTimebaseScale(1_000_000_000L)) // 1 ms
        // 3000 ps is not in the table, so the lookup returns -1.
        assertEquals(-1, option.indexOfTimebaseScale(3_000L))
        // TimeScale counts from 1 ns like the table
        assertEquals(1_000_000L, option.timebaseScales[indexOfTimeScale(TimeScale.T1us)].valuePs)
        // timeRatio(18, 9) is 1 ms / 1 us = 1000, and voltageRatio(7, 0) below is 1000 mV / 5 mV =
        // 200.
        assertEquals(1000.0, option.timeRatio(18, 9), 0.0)
        assertEquals(1.0, option.timebaseScales[18].valueMs, 0.0)
    }

    @Test
    fun voltsPerDivTableRunsFrom5mVTo10V() {
        val mv = option.voltGearScales.map { it.valueMv }
        assertEquals(listOf(5.0, 10.0, 20.0, 50.0, 100.0, 200.0, 500.0, 1000.0, 2000.0, 5000.0, 10000.0), mv)
        assertEquals(7, option.indexOfVoltGearScale(1000))
        assertEquals(200.0, option.voltageRatio(7, 0), 0.0)
        // offset limit in divisions: 2.5 V / gear below 500 mV, 120 V / gear from there
        assertEquals(500f, option.voltGearScales[0].halfMaxOffsetGrid)
        assertEquals(240f, option.voltGearScales[6].halfMaxOffsetGrid)
        assertEquals(12f, option.voltGearScales[10].halfMaxOffsetGrid)
        // probe list holds 1X at the index the channels start with
        assertEquals(15, option.probes.indexOf(1.0))
    }
}
