/*
 * Provides kotlinx.serialization helpers that use internal serializers. makeNullable wraps a
 * serializer in NullableSerializer unless its descriptor is already nullable. stringSerializer
 * returns StringSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.StringSerializer

@Suppress("UNCHECKED_CAST")
fun <T : Any> KSerializer<T>.makeNullable(): KSerializer<T?> =
        if (descriptor.isNullable) this as KSerializer<T?> else NullableSerializer(this)

fun String.Companion.stringSerializer(): KSerializer<String> = StringSerializer
