/*
 * Plugin base that binds to a PluginContext and keeps its configuration as a string. attach must
 * run first: it stores the context and scope, applies the saved text, and registers a serializer
 * callback with the environment. Configuration failures are printed and swallowed. Enabled-state
 * changes go to the context and then to an optional listener.
 */
package com.brinodex.plugin

import app.either.BooleanConsumer
import com.brinodex.instr.scope.ScopeDevice

abstract class BasePlugin<out T> : Plugin {

    /**
     * Optional callback, told of each enabled-state change after the context has been informed.
     */
    private var listener: BooleanConsumer<Boolean>? = null
    private lateinit var _pluginContext: PluginContext
    /**
     * Reading this or scope before attach throws, because the backing lateinit fields are still
     * unset.
     */
    protected val pluginContext: PluginContext get() = _pluginContext
    private lateinit var _scope: ScopeDevice
    protected val scope: ScopeDevice get() = _scope
    abstract fun applyConfig(json: String?)

    abstract fun serializeConfig(): String
    /**
     * Any exception from applyConfig is printed and ignored, so bad saved state never reaches the
     * caller.
     */
    override fun restoreState(json: String) {
        try {
            applyConfig(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attach(pluginContext: PluginContext) {
        _pluginContext = pluginContext
        _scope = pluginContext.scope
        // readText may return null, so applyConfig has to accept a missing configuration.
        val text = pluginContext.env.readText(pluginId, pluginContext.pluginFolder)
        try {
            applyConfig(text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The callback returns null when serialization throws, so the environment receives no text
        // instead of an exception.
        pluginContext.env.requestText(pluginId) {
            try {
                serializeConfig()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Unlike the callback registered in attach, this one does not catch a serializeConfig failure.
     */
    protected fun requestRefresh() {
        pluginContext.env.requestTextFile(pluginId, pluginContext.pluginFolder) {
            serializeConfig()
        }
    }

    /**
     * The context is updated before the listener runs, so the listener fires only after the event
     * has been posted.
     */
    protected fun setEnabledState(enabled: Boolean) {
        pluginContext.setEnabled(pluginId, enabled)
        listener?.accept(enabled)
    }

    fun setListener(listener: BooleanConsumer<Boolean>?) {
        this.listener = listener
    }

    override fun release() = Unit
}
