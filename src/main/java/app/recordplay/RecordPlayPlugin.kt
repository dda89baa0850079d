/*
 * Plugin that keeps a RecordPlayPreference as its configuration, writing it out as JSON and
 * replacing it from incoming JSON. It also lists the record files found in the environment's
 * export directory.
 */
package app.recordplay

import com.brinodex.instr.scope.findChannel
import com.brinodex.plugin.ObjectPlugin
import com.brinodex.util.FileUtil
import java.text.SimpleDateFormat
import java.util.Locale

class RecordPlayPlugin : ObjectPlugin() {

    override val pluginId = pluginName
    private var preference = RecordPlayPreference()
    companion object {
        private const val pluginName = "RecordPlayPlugin"
    }
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    override fun serializeConfig() = preference.toJson()
    /**
     * A null config leaves the current preference untouched.
     */
    override fun applyConfig(config: String?) {
        config?.run {
            preference = RecordPlayPreference.fromJson(this)
        }
    }

    fun listRecords(): List<SaveRecordIndexInfo> {
        val recordDir = recordDirectory
        // listFiles() returns null for a missing or unreadable directory, which yields an empty
        // list; otherwise records come newest first by their parsed time.
        return recordDir.listFiles()?.map {
            // Each file becomes one entry, with an empty name when no base name is found; the sort
            // below parses time with dateFormat, so this text must match the "yyyy-MM-dd HH:mm:ss"
            // pattern or parse throws.
            SaveRecordIndexInfo(FileUtil.fileBaseName(it.path) ?: "",recordDir.path, FileUtil.formatLastModified(it),it.path
            )
        }?.sortedWith { r1, r2 ->
            val l1 = dateFormat.parse(r1.time).time
            val l2 = dateFormat.parse(r2.time).time
            // Sorts ascending by epoch milliseconds, then reversed() flips the order; records with
            // equal times keep no guaranteed order after the flip.
            l1.compareTo(l2)
        }?.reversed()
            ?: listOf()
    }



    /**
     * Looks up the channel at index in the plugin's cache store.
     */
    fun getRecordAt(index: Int) = pluginContext.cacheStore.store.findChannel(index)

    val recordDirectory get() = pluginContext.env.exportDir


}
