/*
 * Shared JsonCodec instances; compactCodec leaves out properties still at default values.
 */
package com.brinodex.util

object Codecs {
val primaryCodec: Codec = JsonCodec()
val secondaryCodec: Codec = JsonCodec()
private val compactCodec: Codec = JsonCodec(_encodeDefaults = false)
}
