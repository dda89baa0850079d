/*
 * Declares a per-locale lookup that yields a ReaderInfo or a bare Unit value.
 */
package com.brinodex.vds.launch.automotive

import app.either.Either
import java.util.Locale

interface ReaderFactory {
    fun loadReader(locale: Locale): Either<Unit, ReaderInfo>
}
