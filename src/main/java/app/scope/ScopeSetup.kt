/*
 * Provides a default configuration for a scope device and a factory for controllers.
 * applyDefaultSetup points both the timebase position and the divisions at the index of
 * TimeScale.T1us. It sets fixed, symmetric bandwidth values for two- or four-channel lists and
 * gives each channel the volt gear index looked up for 1000.
 */
package app.scope

import com.brinodex.impl.instr.scope.ScopeInstrument
import com.brinodex.impl.instr.scope.indexOfTimeScale
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.TimeScale

fun ScopeDevice.applyDefaultSetup() {
    timebase.timebase.position = indexOfTimeScale(TimeScale.T1us)

    val tb = timebase
    tb.setDivisions(indexOfTimeScale(TimeScale.T1us))

    val p = channelList

    // Channel counts other than two or four keep their current bandwidths.
    when (p.count) {
        2 -> {
            p.items[0].setBandwidth(100)
            p.items[1].setBandwidth(-100)
        }
        4 -> {
            p.items[0].setBandwidth(150)
            p.items[1].setBandwidth(50)
            p.items[2].setBandwidth(-50)
            p.items[3].setBandwidth(-150)
        }
    }
    channelList.items.forEach {
        it.setOffset(settings.indexOfVoltGearScale(1000))
    }


}

fun createController(options: ScopeOption, scopeUtil: ()-> ScopeCallback2) :ScopeController
= ScopeInstrument(options,scopeUtil)
