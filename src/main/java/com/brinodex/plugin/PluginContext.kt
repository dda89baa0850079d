/*
 * Services a plugin receives when attached: an environment, a plugin folder, a cache, the scope
 * device and an event channel.
 */
package com.brinodex.plugin

import com.brinodex.instr.scope.ScopeDevice
import java.io.File

interface PluginContext {
    val env: PluginEnvironment
    val pluginFolder: File
    /**
     * The default posts a PluginEnabledEvent under the plugin's id through postEvent, so
     * implementations only need to supply postEvent.
     */
    fun setEnabled(pluginId: String, enabled: Boolean) {
        postEvent(pluginId, PluginEvent.PluginEnabledEvent(enabled))
    }

    fun postEvent(pluginId: String, event: PluginEvent)
    val cacheStore: CacheStore
    val scope: ScopeDevice
}
