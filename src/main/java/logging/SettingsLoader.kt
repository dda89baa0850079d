/*
 * Fills LogConfig's tag filters from a properties file and installs the LogHandler that allowed
 * log calls reach.
 */
package logging

import java.io.File
import java.util.Properties

/**
 * Loading the settings via the file [settingFile], and update the current config.
 */
public class SettingsLoader {
    /**
     * 加载特定的设置,更新当前的配置
     */
    companion object {
        fun loadSettings (settingFile : File): Map<String, List<String>> {
            val properties = Properties().apply {
                // A missing file or a directory leaves properties empty, so the filters stay as
                // they were.
                if (settingFile.exists() && settingFile.isFile) settingFile.bufferedReader().use { load(it) }
            }
            // A value such as "a, b" becomes ["a", "b"]; keys in the file replace existing
            // entries, and other keys are kept.
            properties.forEach { (k, v) ->
                LogConfig.tagFilters[k as String] = (v as String).split(",").map { s -> s.trim() }
            }
            return LogConfig.tagFilters
        }
        public fun installLogHandler(logHandler : LogHandler){
            LogConfig.logHandler = logHandler
        }
    }
}
