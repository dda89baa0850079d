/*
 * Operand tokens. A channel reference displays the channel's name and is identified by its numeric
 * id.
 */
package com.brinodex.plugin.math

import com.brinodex.instr.ChannelName

sealed class OperandToken(override val priority: Int) : PrioritizedToken {

    class ChannelIdToken(val id: Int, priority: Int = 0) : OperandToken(priority) {

        override val info: String
            get() = ChannelName.channelName(id)

        /**
         * Equality and hashing use only the id, so priority plays no part.
         */
        override fun equals(other: Any?): Boolean {
            return other is ChannelIdToken && other.id == id
        }

        override fun hashCode(): Int {
            return id
        }
    }
}
