package com.brinodex.vds.launch.userset.vm

import androidx.lifecycle.ViewModel
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.domain.cmd.DirectLog
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class ScopeSetupViewModel : ViewModel() {
    fun runFactorySetup(factoryCallback: () -> Unit) {
        RuntimeConfig.setActive(true)
        RuntimeConfig.setGraphMode(GraphMode.Normal)
        ScopeManager.getScopeInstrument()
            .connect(factoryCallback)

        val timebase = ScopeManager.getScopeInstrument().timebase
        timebase.setEnabled(true)
        ScopeManager.vdsInstrument.pluginManager
            .releaseAll()
        if (RuntimeConfig.getEnabledChannels().isNotEmpty()) {
            RuntimeConfig.setSelectedChannel(RuntimeConfig.getEnabledChannels().first())
        }
        RuntimeConfig.setActive(false)
    }


    fun subscribeEvents(delegate: (scopeEvent: ScopeEvent) -> Unit) {
        ScopeManager.getScopeInstrument().observe {
            DirectLog.SelfAdjust.logi(it)
            delegate(it)
        }
    }
}
