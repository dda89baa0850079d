package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.a0_2

/**
 * Supplies supertypes, function names, constructors and functions for a given class descriptor.
 */
interface ClassMembersProvider {
  fun getSupertypes(classDescriptor: ClassDescriptor): Collection<a0_2>

  fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name>

  fun getConstructors(classDescriptor: ClassDescriptor): Collection<c_2>

  /**
   * Lookup functions only by name
   */
  fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<r0_2>

  /**
   * Every query returns an empty list, so this provider contributes nothing and fits as a default.
   */
  object EmptyMembersProvider : ClassMembersProvider {
    override fun getSupertypes(classDescriptor: ClassDescriptor): Collection<a0_2> = emptyList()

    override fun getFunctionNames(classDescriptor: ClassDescriptor): Collection<Name> = emptyList()

    override fun getConstructors(classDescriptor: ClassDescriptor): Collection<c_2> = emptyList()

    override fun getFunctions(name: Name, classDescriptor: ClassDescriptor): Collection<r0_2> = emptyList()
  }
}
