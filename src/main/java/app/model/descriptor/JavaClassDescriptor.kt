/*
 * Describes a class from the Java side as a classifier that also has visibility and type
 * parameters. Kind flags separate sealed, enum, annotation, interface, record and Java-final
 * classes. outerClass and innerClassNames describe nesting, and fqName may be null. Members are
 * split into methods, fields, scoped members and function-likes, and supertypes are kept apart
 * from a separate static collection.
 */
package app.model.descriptor

import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

interface JavaClassDescriptor : ClassifierDescriptor, VisibleDescriptor, GenericDescriptor {
    fun isSealed(): Boolean
    fun isEnum(): Boolean
    fun isAnnotation(): Boolean
    fun isInterface(): Boolean
    fun isFinalJava(): Boolean
    fun isRecord(): Boolean
    fun outerClass(): JavaClassDescriptor?
    fun originKind(): LightClassOriginKind
    fun fqName(): FqName?
    fun supertypes(): Collection<SimpleTypeDescriptor>
    fun staticSupertypes(): Collection<SimpleTypeDescriptor>
    fun methods(): Collection<FunctionDescriptor>
    fun fields(): Collection<FieldDescriptor>
    fun scopedMembers(): Collection<ScopedDescriptor>
    fun functionLikes(): Collection<FunctionLikeDescriptor>
    fun innerClassNames(): Collection<Name>
}
