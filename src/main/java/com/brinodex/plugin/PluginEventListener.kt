/*
 * Single-method listener that receives each posted event along with the id of the plugin that sent
 * it.
 */
package com.brinodex.plugin

fun interface PluginEventListener {
    fun onEvent(pluginId: String, event: PluginEvent)
}
