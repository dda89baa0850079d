package com.brinodex.measure

/**
 * 根据通道索引返回通道的显示名称。
 *
 * @param channelIndex 通道在数组中的索引（0-8）
 * @return 通道名称字符串
 */
fun channelLabel(channelIndex: Int): String {
    // Indices outside 0..8 return "CH?" instead of throwing.
    return when (channelIndex) {
        // 0=CH1, 1=CH2, 2=CH3, 3=CH4
        in 0..3 -> "CH${channelIndex + 1}"
        // 4=Math
        4 -> "Math"
        // 5=Ref1, 6=Ref2, 7=Ref3, 8=Ref4
        in 5..8 -> "Ref${channelIndex - 4}"
        else -> "CH?"
    }
}
