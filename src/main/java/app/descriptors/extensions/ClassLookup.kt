/*
 * Declares lookups over class descriptors: the classes under a fully qualified name, a member
 * check by name, and a single class by id.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Looks up classes and their names.
 */
interface ClassLookup {
  fun getClasses(fqName: FqName): Collection<ClassDescriptor>

  fun hasMember(fqName: FqName, name: Name): Boolean

  fun findClass(classId: ClassId): ClassDescriptor?
}
