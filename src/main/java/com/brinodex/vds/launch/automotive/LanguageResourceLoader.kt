package com.brinodex.vds.launch.automotive

import app.either.Either
import app.either.Left
import app.either.Right
import java.io.File
import java.util.Locale

class LanguageResourceLoader(private val langDir: File) : ReaderFactory {
    /**
     * Opened on each fallback: a reader is used up by the first load.
     */
    private val defaultBundle get() = loadBundle(AutomotiveFileNames.langFileBase)

    private fun loadBundle(name: String): Either<Unit, ReaderInfo> {
        val fileName = "${name}.${AutomotiveFileNames.propertiesExtension}"
        val file = File(langDir, fileName)
        // A missing path or a directory of that name yields Left.
        return if (file.exists() && file.isFile) {
            // The reader stays open here; whoever consumes the ReaderInfo must close it.
            Right(file.inputStream().reader(Charsets.UTF_8).let { ReaderInfo(it, file.path) })
        } else {
            Left(Unit)
        }
    }

    // Falls back to the default language file when no locale-specific file exists.
    override fun loadReader(locale: Locale): Either<Unit, ReaderInfo> {
        val bundle = loadBundle("${AutomotiveFileNames.langFileBase}_${locale.toLocaleTag()}")
        return bundle.fold({
            bundle
        }, {
            defaultBundle
        })
    }


}
