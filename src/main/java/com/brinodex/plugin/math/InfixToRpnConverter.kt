/*
 * Converts an infix token list into reverse Polish order with a stack-based scan and wraps the
 * result in an RpnEvaluator. Operands go straight to the output list. Binary operators wait on the
 * operator stack until a later binary operator of no higher priority pops them. Unary operators
 * and '(' stay stacked until a ')' or the end of input releases them. A sign directly before an
 * operand is emitted right after that operand.
 */
package com.brinodex.plugin.math

import java.util.LinkedList
import java.util.Stack

/*
        ① 初始化两个栈：运算符栈S1和储存中间结果的栈S2；
        ② 从左至右扫描中缀表达式；
        ③ 遇到操作数时，将其压入S2；
        ④ 遇到运算符时，比较其与S1栈顶运算符的优先级：
        ⑴ 如果S1为空，或栈顶运算符为左括号“(”，则直接将此运算符入栈；
        ⑵ 否则，若优先级比栈顶运算符的高，也将运算符压入S1；
        ⑶ 否则，将S1栈顶的运算符弹出并压入到S2中，再次转到(4-1)与S1中新的栈顶运算符相比较；
        ⑤ 遇到括号时：
        ⑴ 如果是左括号“(”，则直接压入S1；
        ⑵ 如果是右括号“)”，则依次弹出S1栈顶的运算符，并压入S2，直到遇到左括号为止，此时将这一对括号丢弃；
        ⑥ 重复步骤②至⑤，直到表达式的最右边；  这时的 output 就是逆波兰表达式
        ⑦ 将S1中剩余的运算符依次弹出并压入S2；
        ⑧ 依次弹出S2中的元素并输出，结果的逆序即为中缀表达式对应的后缀表达式（转换为前缀表达式时不用逆序）。

        中缀表达式转后缀表达式
        正常的算术表达式：3+4
        转换为后缀表达式：34+
        正常中缀表达式含有括号：a+(b-c/d)*e
        转换为后缀表达式：abcd/-e*+
         */
class InfixToRpnConverter {
    /**
     * The output list and the operator stack belong to the instance and are never cleared, so a
     * second convert call appends after the first call's tokens.
     */
    private val output = LinkedList<MathToken>()
    private val operatorStack = Stack<MathToken>()

    fun convert(exp: TokenList): RpnEvaluator {
        // An empty expression yields an evaluator with no tokens, whose evaluate returns an
        // Observable that never emits.
        if (exp.isEmpty()) return RpnEvaluator()

        exp.tokens.forEach { token: MathToken ->
            when {
                token is BiOperator -> {
                    // 如果S1为空，或栈顶运算符为左括号“(”，则直接将此运算符入栈
                    if (operatorStack.isEmpty() || operatorStack.peek() is Brackets) {
                        operatorStack.push(token)
                    } else if (
                    // 否则，若优先级比栈顶运算符的高，也将运算符压入S1；
                        token.priority > operatorStack.peek().priority

                    ) {
                        operatorStack.push(token)
                    } else {
                        while (operatorStack.isNotEmpty() && operatorStack.peek() == Brackets.RIGHT) {
                            if (token.priority < operatorStack.peek().priority) {
                                output.add(operatorStack.pop())
                            }
                        }

                        // Pops every stacked operator that binds at least as tightly. For a * b +
                        // c, the '+' pops '*', giving a b * c +.
                        while (operatorStack.isNotEmpty() && token.priority <= operatorStack.peek().priority) {
                            output.add(operatorStack.pop())
                        }
                        // 否则，将S1栈顶的运算符弹出并压入到S2中
                        operatorStack.push(token)
                    }
                }

                token is UniOperator || token == Brackets.LEFT -> {
                    operatorStack.push(token)
                }

                token is NumericToken || token is OperandToken.ChannelIdToken -> {
                    // A pending sign is bound to this operand alone, so NEGative followed by 3
                    // emits 3 NEGative before any binary operator is applied.
                    if (operatorStack.isNotEmpty() && operatorStack.peek() in listOf(
                            UniOperator.POSitive,
                            UniOperator.NEGative
                        )
                    ) {
                        output.add(token)
                        output.add(operatorStack.pop())
                    } else {
                        output.add(token)
                    }
                }

                token == Brackets.RIGHT -> {
                    // Moves operators to output until '(' is found and discarded, a sign directly
                    // before it emitted as well; a function token, whose text holds its own '(', is
                    // emitted and ends the scan.
                    while (true) {
                        if (operatorStack.isEmpty()) break
                        if (operatorStack.peek() == Brackets.LEFT) {
                            operatorStack.pop()
                            if (operatorStack.isNotEmpty() && operatorStack.peek() in listOf(UniOperator.POSitive, UniOperator.NEGative)) {
                                output.add(operatorStack.pop())
                            }
                            break
                        } else if (operatorStack.peek() is UniOperator) {
                            val top = operatorStack.pop()
                            output.add(top)
                            if (top != UniOperator.POSitive && top != UniOperator.NEGative) break
                        } else {
                            output.add(operatorStack.pop())
                        }
                    }
                }
            }
        }

        // Leftover operators come off in last-pushed-first order, so a + b * c leaves '+' and '*'
        // stacked and yields a b c * +.
        while (operatorStack.isNotEmpty()) {
            output.add(operatorStack.pop())
        }
        return RpnEvaluator(output, exp.getChannels())
    }
}
