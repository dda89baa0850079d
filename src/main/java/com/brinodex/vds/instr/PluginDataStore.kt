/*
 * Implements PluginEnvironment by mapping its directory properties onto fixed subfolders of a root
 * picked by LogSwitch, and by keeping per-key text suppliers in memory. requestText only registers
 * a supplier; writeStream and saveAllTo later call the registered suppliers, so text must be
 * registered before either runs. Stored text lives in files named key.json in a given folder, and
 * readText returns null when no such file exists.
 */
package com.brinodex.vds.instr

import app.either.StringCallback
import com.brinodex.instr.LogSwitch
import com.brinodex.plugin.PluginEnvironment
import java.io.File
import java.io.OutputStream

class PluginDataStore : PluginEnvironment {

    /**
     * Each getter builds a new File under rootDir on every read; cacheDir resolves to refwave,
     * dataDir to refdefault, tempDir to default, exportDir to record and logDir to csvwave.
     */
    override val cacheDir get() = refWaveDir
    override val dataDir get() = refDefaultDir
    override val tempDir get() = defaultDir
    override val exportDir get() = recordDir
    override val logDir get() = csvWaveDir

    /**
     * A second requestText with the same key replaces the earlier supplier, and suppliers are only
     * called when writeStream or saveAllTo runs.
     */
    private val suppliers = HashMap<String, StringCallback<String?>>()

    override fun requestText(key: String, supplier: StringCallback<String?>) {
        suppliers[key] = supplier
    }

    override fun delete(file: File) {
        file.delete()
    }

    override fun readText(key: String, folder: File): String? {
        val jsonFile = File(folder, "$key.json")
        return if (jsonFile.exists() && jsonFile.isFile) {
            jsonFile.readText()
        } else {
            null
        }
    }

    override fun writeStream(pluginId: String, outputStream: OutputStream) {
        // Nothing is written when no supplier is registered for pluginId or when the supplier
        // returns null.
        val text = suppliers[pluginId]?.get()
        if (text != null) {
            outputStream.writeUTF8(text)
        }
    }

    @Throws(SecurityException::class)
    override fun requestTextFile(key: String, Folder: File, supplier: StringCallback<String?>) {
        // Unlike requestText, the supplier is called at once and is not kept.
        val text = supplier.get()
        if (text != null) {
            writeJsonFile(key, text, Folder)
        }
    }

    fun saveAllTo(file: File) {
        // Every stored supplier is called again, so the files hold the text current at save time,
        // and each one overwrites any earlier key.json.
        suppliers.forEach { (key, callback) ->
            val text = callback.get()
            if (text != null) {
                writeJsonFile(key, text, file)
            }
        }
    }

    // The stream belongs to the caller, so it is only flushed, not closed
    private fun OutputStream.writeUTF8(text: String) {
        this.bufferedWriter().apply {
            write(text)
            flush()
        }
    }

    private fun writeJsonFile(key: String, content: String, folder: File) {
        val jsonFile = File(folder, "$key.json")
        // createNewFile returns false for an existing file and writeText then truncates it; the
        // folder must already exist or createNewFile throws IOException.
        jsonFile.createNewFile()
        jsonFile.writeText(content)
    }

    companion object {
        /**
         * Chosen once when the companion is first used, from LogSwitch.enabled.
         */
        val rootDir = if (LogSwitch.enabled) {
            File("/storage/emulated/0/Download/smart")
        } else {
            File("/mnt/sdcard/smart")
        }

        /**
         * 保存CSV地址
         */
        val csvWaveDir get() = File(rootDir, "csvwave")

        /**
         * 存在保存地址
         */
        val recordDir get() = File(rootDir, "record")

        /**
         * 引用默认文件地址
         */
        val refDefaultDir get() = File(rootDir, "refdefault")

        /**
         * 默认文件地址
         */
        val defaultDir get() = File(rootDir, "default")
        /**
         * 引用波形地址
         */
        val refWaveDir get() = File(rootDir, "refwave")
    }
}
