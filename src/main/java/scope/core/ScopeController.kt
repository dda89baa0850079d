/*
 * Sets out how a scope acquisition is controlled: start, stop, restart and setAcquiring drive
 * acquisition, and the read-only properties report sample count, timebase, channel count, state
 * and calibration. isAcquiring returns false unless an implementation overrides it.
 */
package scope.core

import app.math.RangePair
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.AcquisitionType
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeOption

interface ScopeController {
    val sampleCount: Long
    val timebaseScale: Double
    fun start()
    fun stop()
    val measurement: ScopeOption
    val isEnabled: Boolean
    val timebase: ScopeSnapshot
    val isArmed: Boolean
    val isAcquiring get() = false
    val isStopped: Boolean
    val acquisitionType: AcquisitionType
    val channelCount: Int
    val acquisitionState: AcquisitionState
    val calibration: RangePair
    val horizontalOffset: Int
    val divisionCount: Int
    fun convertScale(channel: Int, mode: ScaleMode): Int
    fun restart()
    fun setAcquiring(acquiring: Boolean)
}
