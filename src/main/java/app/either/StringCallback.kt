/*
 * Gives r2.Supplier the name StringCallback; the two are the same type.
 */
package app.either

typealias StringCallback<T> = r2.Supplier<T>
