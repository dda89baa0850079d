/*
 * Left case; Nothing as R makes it an Either<L, R> for any R.
 */
package app.either

data class Left<L>(val value: L) : Either<L, Nothing>()
