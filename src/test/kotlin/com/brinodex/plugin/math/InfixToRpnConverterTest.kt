/*
 * Keys token sequences in through KeypadInput, converts the flushed expression with
 * InfixToRpnConverter, and checks both the RPN text and the values an RpnEvaluator computes over a
 * frame of four three-sample channels. evaluate subscribes before it feeds, so it returns whatever
 * the evaluator published during feed, or null if nothing was published.
 */
package com.brinodex.plugin.math

import com.brinodex.plugin.math.BiOperator.DIVIDE
import com.brinodex.plugin.math.BiOperator.MINUS
import com.brinodex.plugin.math.BiOperator.MULTIPLY
import com.brinodex.plugin.math.BiOperator.PLUS
import com.brinodex.util.Span
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class InfixToRpnConverterTest {
    private val a = floatArrayOf(10f, 20f, 30f)
    private val b = floatArrayOf(1f, 2f, 3f)
    private val c = floatArrayOf(4f, 5f, 6f)
    private val d = floatArrayOf(2f, 2f, 0f)
    /**
     * Channel ids 0 to 3 print as CH1 to CH4 in the info strings. The 0 at the end of d drives the
     * division-by-zero case.
     */
    private val frame = mapOf(0 to a, 1 to b, 2 to c, 3 to d)

    private fun ch(id: Int) = OperandToken.ChannelIdToken(id)
    private fun num(v: String) = NumericToken(v)

    // Keyed in as the math menu does, through KeypadInput.
    private fun convert(vararg tokens: MathToken) =
        InfixToRpnConverter().convert(KeypadInput().apply { tokens.forEach { input(it) } }.flushExpression())

    /**
     * Only the last published result is kept, and no further feeds happen after this one.
     */
    private fun evaluate(rpn: RpnEvaluator, data: Map<Int, FloatArray> = frame): FloatArray? {
        var out: FloatArray? = null
        rpn.subscribe { out = it.values }
        rpn.feed(SourceDataMap(data, ScaleConfig(divisions = 3, screenRange = Span.FirstSpan(0, 3))))
        return out
    }

    private fun expected(f: (Int) -> Float) = FloatArray(3, f)

    @Test
    fun operatorsBindByPrecedenceAndBrackets() {
        val chain = convert(ch(0), MINUS, ch(1), MULTIPLY, ch(2), MINUS, ch(3))
        assertEquals("CH1 CH2 CH3 * - CH4 -", chain.tokens.toInfoString())
        assertArrayEquals(expected { a[it] - b[it] * c[it] - d[it] }, evaluate(chain), 0f)

        val bracketed = convert(Brackets.LEFT, ch(0), MINUS, ch(1), Brackets.RIGHT, DIVIDE, ch(2))
        assertEquals("CH1 CH2 - CH3 /", bracketed.tokens.toInfoString())
        assertArrayEquals(expected { (a[it] - b[it]) / c[it] }, evaluate(bracketed), 1e-6f)

        val numbers = convert(num("2"), PLUS, num("3"), MULTIPLY, num("4"), DIVIDE, num("6"), MINUS, num("1"))
        assertEquals("2 3 4 * 6 / + 1 -", numbers.tokens.toInfoString())
        // 2 + 3 × 4 / 6 - 1 = 2 + 2 - 1 = 3 for every sample, because multiplication and division
        // run before the additions.
        assertArrayEquals(expected { 3f }, evaluate(numbers), 1e-6f)

        // Negation binds to the channel before the multiplication, giving (-a) × b + c.
        val negated = convert(UniOperator.NEGative, ch(0), MULTIPLY, ch(1), PLUS, ch(2))
        assertArrayEquals(expected { -a[it] * b[it] + c[it] }, evaluate(negated), 0f)

        // The sign in front of the inner bracket turns a + -(b) into a - b, so each value is (a -
        // b) × c.
        val signedBracket = convert(
            Brackets.LEFT, ch(0), PLUS, UniOperator.NEGative, Brackets.LEFT, ch(1), Brackets.RIGHT, Brackets.RIGHT,
            MULTIPLY, ch(2)
        )
        assertArrayEquals(expected { (a[it] - b[it]) * c[it] }, evaluate(signedBracket), 0f)
    }

    @Test
    fun divisionByZeroGivesZeroAndFramesWithoutAnOperandAreSkipped() {
        // 10 / 2 and 20 / 2 give 5 and 10. The third sample divides 30 by 0 and yields 0, not
        // infinity.
        assertArrayEquals(floatArrayOf(5f, 10f, 0f), evaluate(convert(ch(0), DIVIDE, ch(3))), 0f)
        // The frame holds only channel 0, so an expression that needs channel 3 publishes nothing
        // and evaluate returns null.
        assertNull(evaluate(convert(ch(0), PLUS, ch(3)), mapOf(0 to a)))
    }
}
