/*
 * Short aliases for the two polarities, used in when branches and constructors.
 */
package com.brinodex.measure.algo.horizontal

val Positive: Polarity = Polarity.Positive
val Negative: Polarity = Polarity.Negative
