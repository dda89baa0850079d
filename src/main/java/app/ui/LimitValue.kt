/*
 * Numeric lower and upper bounds with an integer step, defaulting to 1.
 */
package app.ui

data class LimitValue<T : Number>(val lower: T, val upper: T, val step: Int) {
    constructor(lower: T, upper: T) : this(lower, upper, 1)
}
