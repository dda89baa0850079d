/*
 * Keeps the save sets of a plugin as files in the environment's temp directory. It lists those
 * files as index entries, newest first, and packs named writers into a zip. Restoring a zip hands
 * each entry's text to a callback. The configuration goes to and from BrabeRaPreference JSON
 * through applyConfig and serializeConfig.
 */
package app.brabera

import com.brinodex.instr.InstrContextLog
import com.brinodex.plugin.ObjectPlugin
import com.brinodex.plugin.PluginContext
import com.brinodex.util.FileUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class BrabeRaPlugin : ObjectPlugin() {

    private val pluginName     = "BrabeRaPlugin"
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())


    override val pluginId: String
        get() = pluginName

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
        // Creates the temp directory and its parents if it is missing, because the save sets are
        // listed from it.
        val userSetPath = pluginContext.env.tempDir
        if (!userSetPath.exists()) {
            userSetPath.mkdirs()
        }
    }


    /**
     * This property is replaced only through applyConfig, and a null json leaves it unchanged.
     */
    var preference: BrabeRaPreference = BrabeRaPreference()
        private set


    override fun applyConfig(json: String?) {
        json?.let { preference = BrabeRaPreference.fromJson(it) }
    }

    override fun serializeConfig(): String {
        return preference.toJson()
    }


    fun listSaveSets(): List<SaveSetIndexInfo> {

        val localSetDir = pluginContext.env.tempDir
        val files = localSetDir.listFiles()
        // listFiles gives null when the directory is missing or can't be read, and that case
        // yields an empty list.
        if (files == null) {
            return emptyList()
        }
        return files.map {
            val name = FileUtil.fileBaseName(it.path).orEmpty()
            val time = FileUtil.formatLastModified(it)
            InstrContextLog.Trg.logd("getAllLocalSet:$name")
            // Every entry stores the directory's path and not the path of its own file.
            SaveSetIndexInfo(name, localSetDir.path, time)
        }.sortedWith { t, t2 ->
            compareValues(
                dateFormat.parse(t.time).time,
                dateFormat.parse(t2.time).time
            )
        }.reversed() // newest first
    }

    @Throws(IOException::class)
    fun writeZip(
        output: OutputStream,
        mapOfJson: Map<String, (OutputStream) -> Unit>
    ) {
        val zip = ZipOutputStream(output)
        // Each key becomes one entry, in map iteration order, and its lambda writes that entry's
        // bytes into the zip stream. Closing the zip also closes output.
        mapOfJson.forEach { (key, value) ->
            zip.putNextEntry(ZipEntry(key))
            value(zip)
            zip.closeEntry()
        }
        zip.close()
    }

    fun restoreFromZip(
        file: File,
        pluginAssignCallback: (pid: String) -> (String) -> Unit,
        scopeAssign: (runtime: String) -> Unit
    ) {
        val input = ZipInputStream(FileInputStream(file))
        val map = mutableMapOf<String, String>()
        try {
            // All entries are buffered first, so callbacks run only after the file is closed and
            // never run if reading fails. A repeated entry name keeps the last text.
            var zipEntry = input.nextEntry
            while (zipEntry != null) {
                if (!zipEntry.isDirectory) {
                    // Reads the current entry as UTF-8 text, which is Kotlin's default charset.
                    val str = input.bufferedReader().readText()
                    map[zipEntry.name] = str
                }
                input.closeEntry()
                zipEntry = input.nextEntry
            }
        } finally {
            input.close()
        }
        // "runtime.json" goes to the scope, every other entry to the plugin it is named after
        map.forEach { (pid, impl) ->
            if (pid == "runtime.json") {
                scopeAssign(impl)
            } else {
                pluginAssignCallback(pid).invoke(impl)
            }
        }
    }

    companion object

}
