/*
 * Declares a source of extra members for a class descriptor (its supertypes, function names,
 * constructors and functions by name), along with an implementation that adds nothing.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Each method takes the class being queried and returns a non-null collection, so "nothing to add"
 * is an empty collection rather than null.
 */
interface ClassMembersProvider {
  fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType>

  fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name>

  fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor>

  /**
   * Lookup functions only by name
   */
  fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor>

  /**
   * Stateless default: every query returns an empty list, so it can stand in wherever no members
   * should be contributed.
   */
  object EmptyMembersProvider : ClassMembersProvider {
    override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<KotlinType> = emptyList()

    override fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name> = emptyList()

    override fun getConstructors(classDescriptor: ClassDescriptor): Collection<ClassConstructorDescriptor> = emptyList()

    override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<SimpleFunctionDescriptor> = emptyList()
  }
}
