/*
 * Holds two channels' horizontal results and the delay found between them, if any.
 */
package com.brinodex.measure.result

import app.either.Either
import app.measure.DelayPair
import app.measure.HorizontalPair

data class DelayResultGroup(
        val delayPairEither: Either<Unit, DelayPair>,
        val horizontalPair: HorizontalPair
)
