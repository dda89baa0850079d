/*
 * Turns a value into a String, and back, using a supplied kotlinx serialization strategy.
 */
package com.brinodex.util

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

interface Codec {
    fun <T> encode(serializer: SerializationStrategy<T>, obj: T): String
    fun <T> decode(serializer: DeserializationStrategy<T>, string: String): T
}
