/*
 * Read-only description of one channel: index, range, offset, labels and colour.
 */
package com.brinodex.instr.scope

interface ChannelInfo {
    val index: Int
    val range: Float
    val offset: Double
    val probe: PixelDataBuilder
    val unit: PixelDataBuilder
    val color: Int
    val name: String
}
