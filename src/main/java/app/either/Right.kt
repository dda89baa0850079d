/*
 * Right case; Nothing as L makes it an Either<L, R> for any L.
 */
package app.either

data class Right<R>(val value: R) : Either<Nothing, R>()
