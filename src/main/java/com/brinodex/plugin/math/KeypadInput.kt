/*
 * Collects keypad tokens into a TokenList and keeps typed characters in a separate pending buffer.
 * That buffer is turned into a NumericToken before the next operator is added and again on flush,
 * so an operand always precedes its operator. Backspace removes a pending character first and only
 * then the last token. Clear empties both.
 */
package com.brinodex.plugin.math

import com.brinodex.plugin.MathLog
import java.util.LinkedList

class KeypadInput {

    private val expression = TokenList()
    private val inputChars = LinkedList<Char>()

    fun backspace() {
        if (inputChars.isEmpty()) {
            if (!expression.isEmpty()) {
                // 需要考虑项链表达式出口是否是数字
                expression.removeLast()
            }
        } else {
            inputChars.removeLast()
        }
    }

    fun clear() {
        inputChars.clear()
        expression.clear()
    }

    val inputText
        get() = inputChars.joinToString("")

    fun flushExpression(): TokenList {
        if (inputChars.isNotEmpty()) {
            expression.add(TokenFactory.create(takeText()))
        }
        // Returns the keypad's own TokenList instance, so later input keeps changing the list the
        // caller holds.
        return expression
    }

    fun takeText(): String {
        val inputText = inputText
        inputChars.clear()
        return inputText
    }

    fun input(token: MathToken) {
        MathLog.KeyL.logi(token.info + "\t" + Separators.divider)

        when {
            token == Other.CLEAR -> clear()

            token == Other.BACKSPACE -> backspace()

            inputChars.isEmpty() -> expression.add(token)

            // 已有数字输入，而当前输入是运算符，则刷新残留的数字，先入 channel/number，再入 bi/uni
            else -> {
                expression.add(TokenFactory.create(takeText()))
                expression.add(token)
            }
        }
    }

    companion object
}
