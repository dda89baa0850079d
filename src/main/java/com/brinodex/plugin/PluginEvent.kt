/*
 * Closed set of plugin events; the only event here is an enabled-state change.
 */
package com.brinodex.plugin

sealed class PluginEvent {
    class PluginEnabledEvent(val enabled: Boolean) : PluginEvent()
}
