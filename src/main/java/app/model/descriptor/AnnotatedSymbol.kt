/*
 * Declares the annotation queries shared by symbols: the annotation list, lookup by name, and
 * deprecation.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.FqName

interface AnnotatedSymbol : ScopeHandle {
    val annotations: Collection<ClassDescriptor>
    fun findAnnotation(fqName: FqName): ClassDescriptor?
    fun isDeprecated(): Boolean
}
