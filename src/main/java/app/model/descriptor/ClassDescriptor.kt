/*
 * Describes a class handle with its Java-side class, an optional class id and its declarations;
 * the fun and inner flags default to false.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.name.ClassId

interface ClassDescriptor : ScopeHandle {
    fun isFun(): Boolean = false
    fun isInner(): Boolean = false

    val sourceClass: JavaClassDescriptor
    val classId: ClassId?
    val declarations: Collection<DeclarationDescriptor>
}
