/*
 * Single-method callback, usable as a lambda, that accepts one value of type T.
 */
package app.either

fun interface BooleanConsumer<T> {
    fun accept(t: T)
}
