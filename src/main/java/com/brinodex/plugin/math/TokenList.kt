/*
 * Mutable ordered list of expression tokens that KeypadInput builds and InfixToRpnConverter reads.
 */
package com.brinodex.plugin.math

import java.util.LinkedList

class TokenList {
    val tokens = LinkedList<MathToken>()

    init {
        DefaultTokenSource(emptyArray<MathToken>())
    }

    fun add(token: MathToken) = tokens.add(token).run { this@TokenList }

    fun isEmpty(): Boolean = tokens.isEmpty()

    fun clear() {
        tokens.clear()
    }

    fun removeLast(): MathToken = tokens.removeLast()

    /**
     * Returns channel ids in token order with duplicates kept, so a channel used twice appears
     * twice.
     */
    fun getChannels(): Collection<Int> = tokens.filterIsInstance<OperandToken.ChannelIdToken>().map { it.id }
}
