/*
 * Receives the final entered text and returns a Boolean result.
 */
package app.radix.keyboard

fun interface TextCommitter {
    fun commit(text: String): Boolean
}
