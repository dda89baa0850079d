/*
 * Sets up plugin support for one ScopeDevice. Construction passes the scope, a PluginDataStore, a
 * "plugins" folder under appFilesDir and a waveform cache to PluginManager.initialize. disconnect
 * saves every registered plugin text into that same folder.
 */
package com.brinodex.vds.instr

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.CacheStore
import com.brinodex.plugin.PluginManager
import java.io.File

class PluginHost(
    private val appFilesDir: File,
    val scope: ScopeDevice
) {
    private val subDirName = "plugins"

    private val filesDir by lazy {
        println("Env.AppFilesDir = ${appFilesDir.path}")
        // mkdirs makes sure the folder exists, which saveAllTo needs before it can create files in
        // it.
        File(appFilesDir, subDirName).apply { mkdirs() }
    }

    val previewRepository = PreviewController(scope)

    val pluginManager = PluginManager()

    private val dataStore = PluginDataStore()

    private val dataSourceHolder by lazy { WaveformCacheHolder(scope) }

    private val pluginDataSource: CacheStore get() = dataSourceHolder

    /**
     * Runs after the property initializers above it, so pluginManager and dataStore already exist,
     * and reading filesDir and pluginDataSource here builds both lazy values during construction.
     */
    init {
        pluginManager.initialize(scope, dataStore, "smart", filesDir, pluginDataSource)
    }

    fun disconnect() {
        dataStore.saveAllTo(filesDir)
    }
}
