/*
 * Concrete ChannelScale defaulting to scale 2, ten divisions, zero position and offset, and unit
 * V.
 */
package com.brinodex.plugin.math

import com.brinodex.util.Span

class ScaleConfig(
    override val scale: Float = 2f,
    override val divisions: Int = 10,
    override val screenRange: Span.FirstSpan,
    override val position: Int = 0,
    override val offset: Int = 0,
    override val unit: String = "V"
) : ChannelScale
