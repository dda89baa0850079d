/*
 * Single-method interface, so a lambda can receive a whole float array.
 */
package app.buffer

fun interface FloatArrayConsumer {
    fun consume(data: FloatArray)
}
