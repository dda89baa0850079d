package com.brinodex.plugin

sealed class PluginEvent {
    class PluginEnabledEvent(enabled: Boolean) : PluginEvent()
}
