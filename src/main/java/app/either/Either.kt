/*
 * Holds either a Left or a Right value. Callers branch with ifLeft/ifRight, consume or fold, or
 * take the Right value with rightOrNull.
 */
package app.either

sealed class Either<out L, out R> {
    inline fun ifLeft(handler: (L) -> Unit) {
        if (this is Left<*>) {
            // Only a Left reaches this cast, so the value is of type L.
            handler(this.value as L)
        }
    }

    inline fun ifRight(handler: (R) -> Unit) {
        if (this is Right<*>) {
            handler(this.value as R)
        }
    }

    fun isRight() = this is Right

    fun rightOrNull(): R? {
        return if (this is Right) {
            this.value
        } else {
            null
        }
    }

    inline fun consume(rightHandler: (R) -> Unit, leftHandler: (L) -> Unit) {
        when (this) {
            is Left -> leftHandler(this.value)
            is Right -> rightHandler(this.value)
        }
    }

    /**
     * The Right handler comes first in the argument list, and the result of whichever handler runs
     * is returned.
     */
    inline fun <T> fold(rightHandler: (R) -> T, leftHandler: (L) -> T): T {
        return when (this) {
            is Left -> leftHandler(this.value)
            is Right -> rightHandler(this.value)
        }
    }
}
