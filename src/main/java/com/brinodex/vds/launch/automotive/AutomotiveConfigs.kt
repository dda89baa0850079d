/*
 * Lazily loads the automotive config and localized strings from the files given to configure. Call
 * configure before first access: without it, config quietly becomes empty, while reading the
 * string table throws.
 */
package com.brinodex.vds.launch.automotive

import com.brinodex.util.Codecs
import java.io.File

object AutomotiveConfigs {
    private lateinit var configFile: File
    private lateinit var langDir: File

    private val configLazy = lazy {
        try {
            Codecs.secondaryCodec.decode(AutoOscConfig.serializer(), configFile.readText())
        } catch (ignored: Throwable) {
            // Lazy caches this fallback, so a later configure does not reload it.
            AutoOscConfig() // fallback if config is broken
        }
    }

    val config: AutoOscConfig
        get() = configLazy.value


    private val langLazy = lazy {
        val loader = LanguageResourceLoader(langDir)
        LocalizedStrings(loader)
    }

    private val langRepository: StringMapper
        get() = langLazy.value

    val textLookup: String.() -> String = { langRepository.transform(this) }

    fun configure(configFile: File, langDir: File, imageDir: File) {
        this.configFile = configFile
        this.langDir = langDir
    }
}
