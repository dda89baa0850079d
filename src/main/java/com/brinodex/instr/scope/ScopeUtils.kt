/*
 * Exposes a fixed list of timebase steps and ratios between two timebase or voltage gears of a
 * ScopeOption.
 */
package com.brinodex.instr.scope

fun getTimebaseSteps() = createTimebaseSteps()

/**
 * Divides gear A's valuePs by gear B's, so 200 over 100 gives 2.0; a zero divisor gives Infinity
 * or NaN.
 */
fun ScopeOption.timeRatio(indexA: Int, indexB: Int): Double {
    val gearA = timebaseScales[indexA]
    val gearB = timebaseScales[indexB]
    return gearA.valuePs.toDouble() / gearB.valuePs.toDouble()
}

/**
 * Divides gear A's valueUv by gear B's as doubles, like timeRatio.
 */
fun ScopeOption.voltageRatio(indexA: Int, indexB: Int): Double {
    val gearA = voltGearScales[indexA]
    val gearB = voltGearScales[indexB]
    return gearA.valueUv.toDouble() / gearB.valueUv.toDouble()
}

/**
 * Thirty ascending values in a 1-2-5 sequence, from 10e-6 to 50e3.
 */
private fun createTimebaseSteps() = listOf(
    10e-6,
    20e-6,
    50e-6,
    100e-6,
    200e-6,
    500e-6,
    1e-3,
    2e-3,
    5e-3,
    10e-3,
    20e-3,
    50e-3,
    100e-3,
    200e-3,
    500e-3,
    1.0,
    2.0,
    5.0,
    10.0,
    20.0,
    50.0,
    100.0,
    200.0,
    500.0,
    1e3,
    2e3,
    5e3,
    10e3,
    20e3,
    50e3
)
