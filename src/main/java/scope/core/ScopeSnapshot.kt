/*
 * A read-only set of values: memory depth, calibration, scale, time base, trigger position and
 * record length.
 */
package scope.core

import app.math.RangePair

interface ScopeSnapshot {
    val memoryDepth: Long
    val calibration: RangePair
    val scale: Double
    val timeBase: Long
    val triggerPosition: Long
    val recordLength: Long
}
