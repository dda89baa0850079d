/*
 * Implements Codec over one Json instance that is built once for each codec, and encode and decode
 * only delegate to it, so every call on a codec uses the same settings.
 */
package com.brinodex.util

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal class JsonCodec(
    _encodeDefaults: Boolean = true,
) : Codec {
    private val json = Json {
        this.encodeDefaults = _encodeDefaults
        // Lets maps with non-primitive keys be written as arrays of alternating keys and values.
        this.allowStructuredMapKeys = true
        // Decoding accepts unquoted strings and skips fields the class lacks; NaN and Infinity are
        // written and read instead of raising errors.
        this.isLenient = true
        this.ignoreUnknownKeys = true
        this.allowSpecialFloatingPointValues = true
    }

    override fun <T> encode(serializer: SerializationStrategy<T>, obj: T): String {
        return json.encodeToString(serializer, obj)
    }

    override fun <T> decode(serializer: DeserializationStrategy<T>, string: String): T {
        return json.decodeFromString(serializer, string)
    }
}
