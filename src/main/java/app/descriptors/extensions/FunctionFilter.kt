package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2

/** Decides whether a function of a class is accepted. */
interface FunctionFilter {
  fun accept(classDescriptor: ClassDescriptor, functionDescriptor: r0_2): Boolean

  /**
   * Never rejects any function.
   */
  object AcceptAllFilter : FunctionFilter {
    override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: r0_2): Boolean = true
  }

  /**
   * Accepts a function only when annotations.g for the PlatformDependent fq-name is false.
   */
  object ExcludePlatformDependentFilter : FunctionFilter {
    override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: r0_2): Boolean =
      !functionDescriptor.annotations.g(KnownNames.platformDependentFqName)
  }
}
