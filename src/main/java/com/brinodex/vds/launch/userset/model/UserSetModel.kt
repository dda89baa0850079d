package com.brinodex.vds.launch.userset.model

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.vds.launch.scope.ScopeManager
import app.plugin.config.ConfigPlugin
import app.chart.Publisher

class UserSetModel : Publisher<Boolean> {
    val scopeSettings: ScopeDevice

    //自动设置
    private val acquireSetting: ConfigPlugin

    constructor() : super() {
        scopeSettings = ScopeManager.getScopeInstrument()
        acquireSetting = ScopeManager.vdsInstrument.pluginManager.acquireConfig
        acquireSetting.setChangeListener {
            notifySubscribers(it)
        }
    }


    val isAutoDepth: Boolean
        get() = acquireSetting.settings.isAutoDepthEnabled()


    val depthIndex: Int
        get() {
            val index = scopeSettings.timebase.getDepthIndex()
            return index
        }

    fun setAutoDepth(bw: Boolean) {
        acquireSetting.settings.setAutoDepthEnabled(bw)
    }

    fun setDepthIndex(idx: Int) {
        scopeSettings.timebase.setDepthIndex(idx)
    }

    companion object {
        private var instance: UserSetModel? = null


        fun obtain(): UserSetModel {
            if (instance == null) {
                instance = UserSetModel()
            }
            return instance!!
        }
    }
}
