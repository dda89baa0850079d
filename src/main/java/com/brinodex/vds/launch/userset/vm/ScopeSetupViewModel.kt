/*
 * Puts the scope into a known state for factory setup, and forwards each instrument event to a
 * caller after logging it.
 */
package com.brinodex.vds.launch.userset.vm

import androidx.lifecycle.ViewModel
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.domain.cmd.DirectLog
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class ScopeSetupViewModel : ViewModel() {
    fun runFactorySetup(factoryCallback: () -> Unit) {
        // setActive(true) and setActive(false) bracket the graph, connect, timebase, plugin and
        // channel changes below.
        RuntimeConfig.setActive(true)
        RuntimeConfig.graphMode = GraphMode.Normal
        ScopeManager.scopeInstrument
            .connect(factoryCallback)

        val timebase = ScopeManager.scopeInstrument.timebase
        timebase.setAcquiring(true)
        ScopeManager.vdsInstrument.pluginManager
            .releaseAll()
        // With no enabled channels, the selected channel is left unchanged.
        if (RuntimeConfig.enabledChannels.isNotEmpty()) {
            RuntimeConfig.selectedChannel = RuntimeConfig.enabledChannels.first()
        }
        RuntimeConfig.setActive(false)
    }


    fun subscribeEvents(delegate: (scopeEvent: ScopeEvent) -> Unit) {
        ScopeManager.scopeInstrument.observe {
            // Each event is logged before the delegate receives it.
            DirectLog.SelfAdjust.logi(it)
            delegate(it)
        }
    }
}
