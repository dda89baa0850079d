/*
 * Maps keys to localized text held in a Properties set that is read through a ReaderFactory for
 * the JVM default locale. Each transform call first checks whether that locale has changed and
 * reloads if so. A key that is not found returns "unknown".
 */
package com.brinodex.vds.launch.automotive

import app.either.Either
import java.util.Locale
import java.util.Properties

class LocalizedStrings(private val readerProvider: ReaderFactory) : StringMapper {

    private val properties = Properties()

    private var locale: Locale = Locale.getDefault()

    init {
        loadProperties(readerProvider.loadReader(locale))
    }

    private val defaultValue = "unknown"

    /**
     * The locale is recorded even when the load fails, so a failed locale is not retried until the
     * default locale changes again.
     */
    private fun refreshLocale() {
        val latest = Locale.getDefault()
        if (locale != latest) {
            reloadLocale(latest)
            locale = latest
        }
    }

    private fun findProperty(key: String): String? {
        return properties.getProperty(key)
    }

    /**
     * Clearing first means a Left result leaves no entries, rather than strings from the previous
     * locale; use closes the reader after loading.
     */
    private fun loadProperties(result: Either<Unit, ReaderInfo>) {
        properties.clear()
        result.ifRight {
            it.reader.use { reader -> properties.load(reader) }
        }
    }

    private fun reloadLocale(locale: Locale) {
        loadProperties(readerProvider.loadReader(locale))
    }

    override fun transform(key: String): String {
        refreshLocale()
        return findProperty(key) ?: defaultValue
    }
}
