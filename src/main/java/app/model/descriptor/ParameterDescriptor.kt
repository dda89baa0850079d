/*
 * Describes a value parameter that is annotated, named and typed, and may be a vararg.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.Name

interface ParameterDescriptor : AnnotatedSymbol {
    val name: Name
    fun isVararg(): Boolean
    fun type(): TypeDescriptor
}
