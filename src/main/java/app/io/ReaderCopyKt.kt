/*
 * Copies a reader into a writer in chunks and counts the characters, then uses that copy to
 * collect a whole reader into a string.
 */
package app.io

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    // A negative count from read marks end of stream and stops the loop.
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

internal fun Reader.readAll(): String = StringWriter().also {
    copyTo(it)
}.toString()
