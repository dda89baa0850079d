/*
 * Holds the annotation name that the platform-dependent function filter tests for.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.name.FqName

/** Known fq-names. */
object KnownNames {
  val platformDependentFqName = FqName("kotlin.internal.PlatformDependent")
}
