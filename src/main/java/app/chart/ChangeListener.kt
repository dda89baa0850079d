/*
 * Single-method listener, usable as a lambda, that receives a changed value of type T.
 */
package app.chart

fun interface ChangeListener<T> {
    fun onChanged(t: T)
}
