/*
 * Plugin lifecycle contract: identified by id, attached to a context, able to restore state from
 * JSON, and released.
 */
package com.brinodex.plugin

interface Plugin {
    val pluginId: String
    fun restoreState(json: String)
    fun attach(context: PluginContext)
    fun release()
}
