/*
 * Find scale indices by value; each returns -1 when no entry matches.
 */
package com.brinodex.vds.launch.scope.flow

import com.brinodex.instr.scope.ScopeOption

fun ScopeOption.indexOfVoltScale(value: Int): Int {
    return timebaseScales.indexOfFirst { value == it.valueMs.toInt() }
}

fun ScopeOption.indexOfTimeScale(value: Long): Int {
    // value is multiplied by 1000 before comparing, so 1 matches a valueMv of 1000.
    return voltGearScales.indexOfFirst { value * 1000 == it.valueMv.toLong() }
}
