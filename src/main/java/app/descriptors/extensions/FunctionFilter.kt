/*
 * Supplies predicates over a class's functions: one accepts everything, the other rejects
 * functions carrying the platform-dependent annotation named in KnownNames.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

/** Decides whether a function of a class is accepted. */
interface FunctionFilter {
  fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

  object AcceptAllFilter : FunctionFilter {
    override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean = true
  }

  object ExcludePlatformDependentFilter : FunctionFilter {
    /**
     * Ignores the class argument and decides from the function's own annotations alone.
     */
    override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean =
      !functionDescriptor.annotations.hasAnnotation(KnownNames.platformDependentFqName)
  }
}
