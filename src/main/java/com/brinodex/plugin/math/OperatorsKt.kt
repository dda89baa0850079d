/*
 * Maps binary and unary operator tokens onto RxJava transformations of MathWaveform streams and
 * leaves the per-sample math to MathWaveform's own methods. It also formats token lists for
 * display. Binary operators zip their two operand streams: the nth result pairs the nth waveform
 * from each side, and no result appears until both sides have emitted.
 */
package com.brinodex.plugin.math

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

fun BiOperator.applyBinary(
    operand1: Observable<MathWaveform>,
    operand2: Observable<MathWaveform>
): Observable<MathWaveform> = when (this) {
    // Arithmetics
    BiOperator.PLUS -> operand1.zipWith(operand2, BiFunction { t1: MathWaveform, t2: MathWaveform -> add(t1, t2) })
    BiOperator.MINUS -> operand1.zipWith(operand2, BiFunction { t1: MathWaveform, t2: MathWaveform -> subtract(t1, t2) })
    BiOperator.MULTIPLY -> operand1.zipWith(operand2, BiFunction { t1: MathWaveform, t2: MathWaveform -> multiply(t1, t2) })
    BiOperator.DIVIDE -> operand1.zipWith(operand2, BiFunction { t1: MathWaveform, t2: MathWaveform -> divide(t1, t2) })
}

fun UniOperator.applyUnary(operand: Observable<MathWaveform>): Observable<MathWaveform> = when (this) {
    UniOperator.INTeGrate -> operand.map { integrate(it) }
    UniOperator.DIFFerential -> operand.map { differentiate(it) }
    UniOperator.SQuareRooT -> operand.map { squareRoot(it) }
    // POSitive passes the same waveform instance through unchanged.
    UniOperator.POSitive -> operand.map { identity(it) }
    UniOperator.NEGative -> operand.map { negate(it) }
}

private fun integrate(waveform: MathWaveform) = waveform.integrate()

private fun differentiate(waveform: MathWaveform) = waveform.differentiate()

private fun squareRoot(waveform: MathWaveform) = waveform.sqrt()

private fun identity(waveform: MathWaveform) = waveform

private fun negate(waveform: MathWaveform) = waveform.negate()

private fun add(t1: MathWaveform, t2: MathWaveform): MathWaveform = t1.add(t2)

private fun subtract(t1: MathWaveform, t2: MathWaveform): MathWaveform = t1.subtract(t2)

private fun multiply(t1: MathWaveform, t2: MathWaveform): MathWaveform = t1.multiply(t2)

private fun divide(t1: MathWaveform, t2: MathWaveform): MathWaveform = t1.divide(t2)


/**
 * The default ", " separator loses its commas, so the infos 3, + and 4 become "3 + 4". Commas
 * inside any info text are removed too.
 */
fun List<MathToken>.toInfoString(): String = joinToString(transform = MathToken::info).run {
    replace(",", "")
}
