/*
 * Enumerates nine channel kinds and maps integer indices to them, with fixed analog and reference
 * subsets.
 */
package com.brinodex.base

enum class ChannelType {
    CH1,
    CH2,
    CH3,
    CH4,
    Math,
    Ref1,
    Ref2,
    Ref3,
    Ref4;

    companion object {
        private val analogChannels = listOf(CH1, CH2, CH3, CH4)
        private val referenceChannels = listOf(Ref1, Ref2, Ref3, Ref4)

        /**
         * The index is the declaration position, so 4 gives Math and 9 or -1 gives null.
         */
        fun fromIndex(index: Int): ChannelType? = entries.getOrNull(index)

        /**
         * Counts only reference channels: 0 gives Ref1 here, while fromIndex(0) gives CH1.
         */
        fun referenceFromIndex(index: Int): ChannelType? = when (index) {
            0 -> Ref1
            1 -> Ref2
            2 -> Ref3
            3 -> Ref4
            else -> null
        }

        val analog: List<ChannelType> get() = analogChannels
        val reference: List<ChannelType> get() = referenceChannels
    }
}
