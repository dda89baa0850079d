/*
 * Describes a type that maps to one of Kotlin's primitive types.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType

interface PrimitiveTypeDescriptor : TypeDescriptor {
    fun primitiveType(): PrimitiveType
}
