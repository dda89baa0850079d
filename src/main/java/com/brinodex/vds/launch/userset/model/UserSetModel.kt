/*
 * Gathers the depth settings from the scope timebase and the acquire-config plugin in one place,
 * so they can be read and written together. It also republishes the plugin's change events to its
 * own subscribers as Boolean values.
 */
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
        // Both instruments are read from ScopeManager here, so they must exist before the first
        // instance is built.
        scopeSettings = ScopeManager.scopeInstrument
        acquireSetting = ScopeManager.vdsInstrument.pluginManager.acquireConfig
        acquireSetting.setChangeListener {
            notifySubscribers(it)
        }
    }


    val isAutoDepth: Boolean
        get() = acquireSetting.settings.isDepthAuto()


    val depthIndex: Int
        get() {
            // Callers use this value as an index into DeepLen.entries.
            val index = scopeSettings.timebase.divisionCount
            return index
        }

    fun setAutoDepth(bw: Boolean) {
        acquireSetting.settings.setDepthAuto(bw)
    }

    fun setDepthIndex(idx: Int) {
        scopeSettings.timebase.setPosition(idx)
    }

    companion object {
        private var instance: UserSetModel? = null


        /**
         * This is not synchronized: the first caller creates the shared instance and later calls
         * reuse it.
         */
        fun obtain(): UserSetModel {
            if (instance == null) {
                instance = UserSetModel()
            }
            return instance!!
        }
    }
}
