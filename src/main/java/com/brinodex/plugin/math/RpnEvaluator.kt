/*
 * Builds an RxJava pipeline from a reverse Polish token list once, at construction. Each number or
 * channel becomes a map over one shared PublishSubject, and each operator combines the stacked
 * streams. A call to feed pushes a SourceDataMap through every leaf at once, and the final stream
 * hands the computed waveform to subscribers. Because a PublishSubject keeps nothing for late
 * subscribers, subscribe must run before feed, or those maps are lost.
 */
package com.brinodex.plugin.math

import app.either.BooleanConsumer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Stack

class RpnEvaluator(val tokens: List<MathToken> = listOf(), val channels: Collection<Int> = listOf()) {

    private val stack: Stack<Observable<MathWaveform>> = Stack()

    //  为什么 result 没有来源信息？
    //  因为，result 是来自于 source 通过 map 变换得到的，可以通过 result 映射到 source
    private val resultSubject = PublishSubject.create<SourceDataMap>()
    private val result: Observable<MathWaveform>

    private fun createConstantWaveform(value: Float, source: SourceDataMap) = MathWaveform(
        FloatArray(source.context.divisions) { value },
        source.context
    )

    private fun loadChannelWaveform(token: MathToken, source: SourceDataMap) =
        MathWaveform(
            source.data.getValue((token as OperandToken.ChannelIdToken).id),
            source.context
        )

    private fun deliverTo(consumer: BooleanConsumer<MathWaveform>, waveform: MathWaveform) {
        consumer.accept(waveform)
    }

    fun evaluate(): Observable<MathWaveform> {
        if (tokens.isEmpty()) return Observable.never()

        tokens.forEach { token ->
            when (token) {
                is NumericToken -> {
                    val lambda = token.toFloat()
                    // A constant becomes a waveform of divisions samples, e.g. 2 with 10 divisions
                    // gives ten samples of 2.0.
                    val k = resultSubject.map { createConstantWaveform(lambda, it) }
                    stack.push(k)
                }
                is OperandToken.ChannelIdToken -> {
                    val k = resultSubject.map { loadChannelWaveform(token, it) }
                    stack.push(k)
                }
                is UniOperator -> {
                    val operand = stack.pop()
                    val k = token.applyUnary(operand)
                    stack.push(k)
                }
                is BiOperator -> {
                    // The right operand is on top: for a b -, the pops give operand2 b and then
                    // operand1 a, computing a - b.
                    val operand2: Observable<MathWaveform> = stack.pop()
                    val operand1: Observable<MathWaveform> = stack.pop()

                    val name = token.name
                    val k3 = token.applyBinary(operand1, operand2)
                    stack.push(k3)
                }
                else -> {
                }
            }
        }
        return stack.pop()
    }

    fun feed(map: SourceDataMap) {
        // A map lacking any channel used in the expression is dropped silently, which keeps
        // getValue in loadChannelWaveform from throwing.
        val missingData = channels.find { it !in map.data.keys }
        if (missingData != null) {
            return
        }
        resultSubject.onNext(map)
    }

    fun complete() {
        resultSubject.onComplete()
    }

    fun subscribe(consumer: BooleanConsumer<MathWaveform>) {
        result.subscribe { deliverTo(consumer, it) }
    }

    /**
     * Placed after the property declarations so that stack and resultSubject are already
     * initialized when evaluate runs.
     */
    init {
        result = evaluate()
    }
}
