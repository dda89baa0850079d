/*
 * Plugin host that creates a fixed set of plugins, keys them by pluginId, and serves as their
 * shared PluginContext. initialize must come first: it fills the lateinit services, then attaches
 * every plugin in registration order. Events posted by plugins go to an optional listener, and
 * releaseAll releases the plugins in that same order.
 */
package com.brinodex.plugin

import app.display.DisplayPlugin
import app.navigation.NavigationModePlugin
import app.torvitia.TorviTiaPlugin
import app.plugin.config.ConfigPlugin
import app.recordplay.RecordPlayPlugin
import app.reference.ReferencePlugin
import app.brabera.BrabeRaPlugin
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.cursor.CursorPlugin
import com.brinodex.plugin.math.MathPlugin
import com.brinodex.plugin.measure.MeasurePlugin
import com.brinodex.plugin.vdsSave.VdsSavePlugin
import dsp.FftPlugin
import java.io.File
import braveren.BraveRenPlugin

class PluginManager : PluginContext {
    /**
     * Set only by initialize; reading any of these services earlier throws.
     */
    override lateinit var env: PluginEnvironment
    override lateinit var cacheStore: CacheStore
    override lateinit var pluginFolder: File
    override lateinit var scope: ScopeDevice
    /**
     * Insertion-ordered map, so attach and release follow the order of the register calls.
     */
    val plugins: MutableMap<String, Plugin> = linkedMapOf()
    val mathPlugin = MathPlugin()
    val fftPlugin = FftPlugin()
    val braveRenPlugin = BraveRenPlugin()
    val measurePlugin = MeasurePlugin()
    val referencePlugin = ReferencePlugin()
    val savePlugin = VdsSavePlugin()
    val displayPlugin = DisplayPlugin()
    val cursorPlugin = CursorPlugin()
    val channelPlugin = NavigationModePlugin()
    val acquireConfig = ConfigPlugin()
    val brabeRaPlugin = BrabeRaPlugin()
    val torviTiaPlugin = TorviTiaPlugin()
    val recordPlayPlugin = RecordPlayPlugin()
    /**
     * A repeated pluginId would replace the earlier plugin in the map but keep that plugin's
     * original position.
     */
    init {
        register(mathPlugin)
        register(fftPlugin)
        register(braveRenPlugin)
        register(measurePlugin)
        register(referencePlugin)
        register(savePlugin)
        register(displayPlugin)
        register(cursorPlugin)
        register(channelPlugin)
        register(acquireConfig)
        register(brabeRaPlugin)
        register(torviTiaPlugin)
        register(recordPlayPlugin)
    }

    private fun register(plugin: Plugin) {
        plugins[plugin.pluginId] = plugin
    }

    /**
     * Receives posted events; while it is null, postEvent drops them.
     */
    private var eventListener: PluginEventListener? = null

    override fun postEvent(pluginId: String, event: PluginEvent) {
        eventListener?.onEvent(pluginId, event)
    }

    /**
     * Services are assigned before the attach loop because BasePlugin.attach reads env,
     * pluginFolder and scope from this context right away.
     */
    fun initialize(
        scope: ScopeDevice,
        env: PluginEnvironment,
        productModelName: String,
        pluginFile: File,
        cacheStore: CacheStore
    ) {
        this.scope = scope
        setProductModelName(productModelName)
        this.env = env
        this.cacheStore = cacheStore
        pluginFolder = pluginFile
        // An exception thrown from attach ends the loop, leaving the later plugins unattached.
        plugins.values.forEach { it.attach(this) }
    }

    /**
     * BasePlugin's release does nothing unless a subclass overrides it.
     */
    fun releaseAll() {
        plugins.values.forEach { it.release() }
    }

    fun setProductModelName(productModelName: String) {
        // The model name is not kept.
    }
}
