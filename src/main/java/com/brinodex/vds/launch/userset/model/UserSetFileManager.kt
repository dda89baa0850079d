/*
 * Saves the instrument's settings to zip archives in the plugin data directory and restores them
 * from there. Each archive holds one entry per plugin plus a runtime preferences entry.
 * exportConfig collects a writer per entry and hands them to the storage plugin's zip writer.
 * fetchIfMissing gives the storage plugin one applier for plugin entries and one for preferences.
 * The class is used as a lazily created singleton, so its fields are read from ScopeManager once,
 * when that instance is built.
 */
package com.brinodex.vds.launch.userset.model

import app.brabera.SaveSetIndexInfo
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class UserSetFileManager {

    companion object {
        private var instance : UserSetFileManager? = null

        fun getInstance() : UserSetFileManager {
            if (instance == null)
                instance = UserSetFileManager()
            return instance!!
        }
    }

    private val instrument = ScopeManager.vdsInstrument
    private val prefManager = ScopeManager.prefManager
    private val storage = instrument.pluginManager.brabeRaPlugin
    private val directory = PluginDataStore.defaultDir

    fun exportConfig(fileName: String) {
        // Keys become entry names: "runtime.json" holds preferences, and every other key is a
        // plugin id whose state the environment writes.
        val entryWriters = mutableMapOf<String, (OutputStream) -> Unit>()
        entryWriters["runtime.json"] = { os -> prefManager.save(os) }
        instrument.pluginManager.plugins.keys.forEach { id ->
            entryWriters[id] = { os -> instrument.pluginManager.env.writeStream(id, os) }
        }
        val file = File(directory,fileName)
        // The directory and an empty file are created only when the file is missing; an existing
        // file is truncated by the new FileOutputStream.
        if (!file.exists()) {
            directory.mkdirs()
            file.createNewFile()
        }
        storage.writeZip(FileOutputStream(file), entryWriters)
    }

    fun getFileList(): List<SaveSetIndexInfo> {
        return storage.listSaveSets()
    }

    fun fetchIfMissing(fileName: String, fileExistsCallback : () -> Unit) {
        val file = File(directory,fileName)
        // With no saved file, the caller is told and plugins are reset.
        if (!file.exists()) {
            fileExistsCallback()
            instrument.pluginManager.releaseAll()
        } else {
            // Restores each plugin's state from its own entry; the save plugin itself is skipped
            val pluginApplier : (String) -> (String) -> Unit = { pluginId ->
                { json ->
                    for ((id, plugin) in instrument.pluginManager.plugins)
                        // Because the applier matches by id, an entry for an id that no loaded
                        // plugin has changes nothing.
                        if (id == pluginId && id != "SavePlugin")
                            plugin.restoreState(json)
                }
            }
            val prefApplier : (String) -> Unit = { json -> prefManager.applyJson(json) }
            storage.restoreFromZip(file, pluginApplier, prefApplier)
        }
    }

    fun renameSlot(index : Int,name : String) {
        storage.preference.userSetNameList.set(index, name)
    }
}
