/*
 * Converts Scope snapshots to and from UTF-8 text, decoding with primaryCodec and encoding with
 * secondaryCodec.
 */
package com.brinodex.serialization

import app.scope.util.copySettings
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.util.Codecs.primaryCodec
import com.brinodex.util.Codecs.secondaryCodec
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

fun String.parseScope(): Scope = primaryCodec.decode(Scope.serializer(), this)

fun InputStream.readScope(): Scope =
    InputStreamReader(this, Charsets.UTF_8).buffered().readText().let(String::parseScope)

/**
 * The device's settings object is passed as option by reference, so the default timebase and
 * channel sections are built from it before copySettings brings over the device's state.
 */
fun saveScope(scope: ScopeDevice, output: OutputStream) {
    val serObj = Scope(
        //copy reference only.
        option = scope.settings,
    )
    serObj.copySettings(scope)
    serObj.writeScope(output)
}

/**
 * Flushes but never closes, so the caller keeps ownership of the output stream.
 */
fun Scope.writeScope(output: OutputStream) {
    OutputStreamWriter(output, Charsets.UTF_8).buffered().run {
        write(this@writeScope.encodeScope())
        flush()
    }
}

fun Scope.encodeScope(): String = secondaryCodec.encode(Scope.serializer(), this)
