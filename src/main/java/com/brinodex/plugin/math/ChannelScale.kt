/*
 * Describes how one channel's samples map to the screen: range, scale, divisions, unit and
 * position.
 */
package com.brinodex.plugin.math

import com.brinodex.util.Span

interface ChannelScale {
    val screenRange: Span.FirstSpan
    val position: Int
    val unit: String
    val scale: Float
    val divisions: Int
    val offset: Int
}
