/*
 * Defines the time scale bounds as a Pair from T1ns to T1000s.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.TimeScale

val timeScaleRange = TimeScale.T1ns to TimeScale.T1000s
