/*
 * Reads and writes whole files as text or bytes. Each stream is closed through closeFinally, so a
 * failure while closing is added as suppressed to any exception already thrown. writeText encodes
 * the string and hands the bytes to writeBytes.
 */
package app.io

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

fun File.readText(charset: Charset = Charsets.UTF_8): String {
    val reader = InputStreamReader(FileInputStream(this), charset)
    var cause: Throwable? = null
    try {
        return reader.readAll()
    } catch (e: Throwable) {
        // Kept so that closeFinally attaches a close failure to this exception instead of hiding
        // it.
        cause = e
        throw e
    } finally {
        closeFinally(reader, cause)
    }
}

fun File.writeBytes(array: ByteArray) {
    val stream = FileOutputStream(this)
    var cause: Throwable? = null
    try {
        stream.write(array)
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        closeFinally(stream, cause)
    }
}

fun File.writeText(text: String, charset: Charset = Charsets.UTF_8) {
    writeBytes(text.toByteArray(charset))
}
