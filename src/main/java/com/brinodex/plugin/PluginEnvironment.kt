/*
 * File locations and text persistence for plugins. BasePlugin reads saved config with readText and
 * hands serializer callbacks to requestText and requestTextFile.
 */
package com.brinodex.plugin

import app.either.StringCallback
import java.io.File
import java.io.OutputStream

interface PluginEnvironment {
    val cacheDir: File
    fun delete(file: File)
    val tempDir: File
    /**
     * Returns the saved config text for a plugin, or null; BasePlugin passes the result straight
     * to applyConfig.
     */
    fun readText(pluginId: String, pluginFolder: File): String?
    fun writeStream(id: String, out: OutputStream)
    /**
     * The callback supplies the text when invoked and may return null, as BasePlugin's does when
     * serialization fails.
     */
    fun requestText(pluginId: String, callback: StringCallback<String?>)
    fun requestTextFile(pluginId: String, pluginFolder: File, callback: StringCallback<String?>)
    val exportDir: File
    val dataDir: File
    val logDir: File
}
